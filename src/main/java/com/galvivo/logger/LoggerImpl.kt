/*
 * Writes log lines to android.util.Log at info, debug or warning level; only the one-argument info
 * call fills in the "HIVE" tag itself.
 */
package com.galvivo.logger

import android.util.Log

/**
 * Writes the SDK's log to android.util.Log. Messages without a tag go under the SDK's tag.
 */
object LoggerImpl {
    const val TAG = "HIVE"

    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }
}
