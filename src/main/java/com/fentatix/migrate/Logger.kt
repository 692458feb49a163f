package com.fentatix.migrate

import android.util.Log

/**
 * The download/unzip part's log, to android.util.Log under one tag.
 */
class Logger(private val tag: String = "SUR") {
    fun info(message: String) {
        Log.i(tag, message)
    }

    fun error(error: Throwable?, message: String) {
        Log.e(tag, message, error)
    }
}
