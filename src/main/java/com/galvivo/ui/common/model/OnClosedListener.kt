/*
 * It has a single method, so Java callers can pass a lambda.
 */
package com.galvivo.ui.common.model

/**
 * Told when the full-screen view closes.
 */
interface OnClosedListener {
    fun onClosed()
}
