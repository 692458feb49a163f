package com.fentatix.migrate

import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.asFlow
import androidx.work.WorkInfo
import com.fentatix.game.launcher.activity.SplashActivity
import com.fentatix.migrate.ui.update2.Update2CacheLoadUnzipActivity
import com.fentatix.migrate.ui.update2.pre.PreLoadUpdate2
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow

/**
 * The download/unzip screens. A screen that runs work names its ViewModel and the views that
 * show the progress and the retry button.
 */
open class BaseActivity : AppCompatActivity() {
    open val workModel: CacheLoadViewModel get() = error("no work on this screen")
    open val statusView: TextView get() = error("no status on this screen")
    open val percentView: TextView get() = error("no progress on this screen")
    open val progressView: ProgressBar get() = error("no progress on this screen")
    open val retryView: View get() = error("no retry on this screen")
}

/** Work progress to the screen: while the unzip work runs, the screen says so. */
suspend fun BaseActivity.observeWorkProgress() = workModel.workInfo().asFlow().collect { info ->
    if (info?.state == WorkInfo.State.RUNNING) {
        statusView.text = "Распаковка файлов"
        progressView.isIndeterminate = true
    }
}

/** The unzip work finished with the files in place: back to the launcher's splash. */
suspend fun BaseActivity.observeWorkStatus() = workModel.workInfo().asFlow().collect { info ->
    if (info?.state == WorkInfo.State.SUCCEEDED && Prefs(this).getStatus().endsWith("_SUCCESS")) {
        startActivity(Intent(this, SplashActivity::class.java))
        finish()
    }
}

/** A failed work status shows the retry button. */
suspend fun BaseActivity.observeErrors() = callbackFlow {
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
        if (key == Prefs.KEY_WORK_UPDATE) trySend(preferences.getString(key, "") ?: "")
    }
    val preferences = Prefs(this@observeErrors).preferences
    preferences.registerOnSharedPreferenceChangeListener(listener)
    awaitClose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
}.collect { status ->
    if (status.contains("FAILED")) retryView.visibility = View.VISIBLE
}

/** Retries the screen; on the pre-load screen it opens the update load screen. */
class StartClickListener(private val activity: BaseActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        if (activity is PreLoadUpdate2) {
            activity.startActivity(Intent(activity, Update2CacheLoadUnzipActivity::class.java))
            activity.finish()
        } else {
            activity.recreate()
        }
    }
}
