package com.galvivo.core

import com.galvivo.logger.LoggerImpl

/**
 * The SDK's logger for its core, modules and views. Messages without a tag go under the SDK's tag.
 */
object Logger {
    private const val TAG = "HIVE"

    fun d(msg: String) {
        LoggerImpl.d(TAG, msg)
    }

    fun d(tag: String, msg: String) {
        LoggerImpl.d(tag, msg)
    }

    fun w(msg: String) {
        LoggerImpl.w(TAG, msg)
    }
}
