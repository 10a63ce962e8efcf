package com.galvivo.core.webview

import android.webkit.WebView

/**
 * The caller's handler for the links of the SDK's web pages.
 */
interface SchemeHandler {
    /**
     * Returns true when it took the link, so that the web view doesn't load it.
     */
    fun handleUrl(view: WebView, url: String): Boolean
}
