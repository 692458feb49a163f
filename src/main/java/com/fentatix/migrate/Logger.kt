package com.fentatix.migrate

import android.util.Log

/**
 * The download/unzip part's log, to android.util.Log under one tag. The cause of an error may be
 * a Throwable or any other value, which is then written beside the message.
 */
class Logger(private val tag: String = "SUR") {
    fun log(message: String) {
        Log.d(tag, message)
    }

    fun info(message: String) {
        Log.i(tag, message)
    }

    fun error(cause: Any?, message: String) {
        if (cause is Throwable || cause == null) Log.e(tag, message, cause as Throwable?)
        else Log.e(tag, "$message | $cause")
    }
}
