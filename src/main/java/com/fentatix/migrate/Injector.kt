package com.fentatix.migrate

import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.view.View

/**
 * Hands the screens what they share: the connectivity checker and the preferences.
 */
class Injector(private val context: Context) {
    fun createConnectivityChecker() = ConnectivityChecker(context)

    fun preferencesHolder() = Prefs(context)

    fun getPreferences() = Prefs(context)
}

/**
 * Whether the files are downloaded and wait to be unpacked, and the work status events the
 * screens report, which are stored as the work status.
 */
class ConnectivityChecker(private val context: Context) {
    fun isOnline(): Boolean = Prefs(context).isUnpackingEnabled()

    fun trackEvent(status: String) {
        Prefs(context).setStatus(status)
    }
}

/** Free space on the external storage and showing or hiding a view. */
object DeviceUtils {
    fun availableSpaceMb(): Float =
        StatFs(Environment.getExternalStorageDirectory().path).availableBytes / (1024f * 1024f)

    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
