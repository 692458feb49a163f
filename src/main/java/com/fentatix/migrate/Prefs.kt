package com.fentatix.migrate

import android.content.Context
import android.content.SharedPreferences

/**
 * The work's status string (under [KEY_WORK_UPDATE]) and its flag, in the app's preferences.
 */
class Prefs(context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("SUR_PREFERENCES", Context.MODE_PRIVATE)

    fun getStatus(): String = preferences.getString(KEY_WORK_UPDATE, "") ?: ""

    fun setStatus(status: String) {
        // Removed first, so that a listener also hears a status equal to the one stored before.
        preferences.edit().remove(KEY_WORK_UPDATE).apply()
        preferences.edit().putString(KEY_WORK_UPDATE, status).apply()
    }

    fun getFlag(): Int = preferences.getInt(KEY_FLAG, 0)

    fun setFlag(flag: Int) {
        preferences.edit().putInt(KEY_FLAG, flag).apply()
    }

    /** True when the files are downloaded and wait to be unpacked. */
    fun isUnpackingEnabled(): Boolean = getStatus() == "VALUE_WORK_LOAD_SUCCESS" || getStatus() == "VALUE_WORK_UNZIP_FAILED"

    companion object {
        const val KEY_WORK_UPDATE = "KEY_WORK_UPDATE"
        const val KEY_FLAG = "KEY_FLAG"
    }
}
