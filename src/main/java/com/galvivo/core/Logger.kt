/*
 * Sends the core's log calls to LoggerImpl, using LoggerImpl's "HIVE" tag where no tag is given;
 * it has only debug calls and an untagged warning.
 */
package com.galvivo.core

import com.galvivo.logger.LoggerImpl

/**
 * The SDK's logger for its core, modules and views. Messages without a tag go under the SDK's tag.
 */
object Logger {
    fun d(msg: String) {
        LoggerImpl.d(LoggerImpl.TAG, msg)
    }

    fun d(tag: String, msg: String) {
        LoggerImpl.d(tag, msg)
    }

    fun w(msg: String) {
        LoggerImpl.w(LoggerImpl.TAG, msg)
    }
}
