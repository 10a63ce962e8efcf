/*
 * Sends link clicks to an optional handler and passes main-page load errors to a hook that
 * subclasses override.
 */
package com.galvivo.core.webview

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The SDK's WebViewClient: each link goes to the caller's SchemeHandler first, and a load error
 * of the main page goes to receivedErrorEvent.
 */
open class HiveWebViewClient(private val schemeHandler: SchemeHandler?) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // With no handler, or when the handler returns false, the WebView loads the link itself.
        return schemeHandler?.handleUrl(view, request.url.toString()) ?: false
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Errors of sub-resources such as images are dropped, so only a failed page reaches
        // receivedErrorEvent.
        if (request.isForMainFrame) {
            receivedErrorEvent(view, error.errorCode, error.description?.toString(), request.url.toString())
        }
    }

    /**
     * Does nothing here, so without a subclass a load error has no effect beyond what the WebView
     * does itself.
     */
    open fun receivedErrorEvent(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
    }
}
