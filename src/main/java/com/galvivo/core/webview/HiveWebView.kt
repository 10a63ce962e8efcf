/*
 * Holds an optional token and adds it to the loads made through the one-argument loadUrl.
 */
package com.galvivo.core.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import com.galvivo.core.OAuthToken

/**
 * The SDK's WebView: it keeps the user's OAuth token and sends it as a Bearer Authorization
 * header with each page it loads.
 */
class HiveWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    private var token: OAuthToken? = null

    fun setOAuthToken(token: OAuthToken?) {
        this.token = token
    }

    override fun loadUrl(url: String) {
        // Without a token the page loads with no extra header; token "t0k3n" gives the header
        // "Bearer t0k3n". postUrl and the two-argument loadUrl never get the header from here.
        val token = token ?: return super.loadUrl(url)
        super.loadUrl(url, mapOf("Authorization" to "Bearer ${token.accessToken}"))
    }
}
