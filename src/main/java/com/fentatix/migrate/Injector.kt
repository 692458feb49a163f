package com.fentatix.migrate

import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.view.View

/**
 * Hands the screens what they share: the preferences that hold the work status.
 */
class Injector(private val context: Context) {
    fun getPreferences() = Prefs(context)
}

/** Free space on the external storage and showing or hiding a view. */
object DeviceUtils {
    fun availableSpaceMb(): Float =
        StatFs(Environment.getExternalStorageDirectory().path).availableBytes / (1024f * 1024f)

    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
