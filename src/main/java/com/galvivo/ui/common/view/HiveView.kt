/*
 * Base view that hosts one HiveWebView and drives its setup. A subclass calls initialize, which
 * asks it through onCreateView to inflate its layout and assign webView. It then attaches the
 * clients, applies fixed settings, exposes a retry bridge to page JavaScript and loads the URL.
 * The history helpers find the nearest entry that is not the bundled error page, so a retry can
 * return to the page that failed instead of reloading the error page.
 */
package com.galvivo.ui.common.view

import android.app.Activity
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebBackForwardList
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.widget.FrameLayout

import com.galvivo.core.Logger
import com.galvivo.core.OAuthToken
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient

abstract class HiveView(val activity: Activity) : FrameLayout(activity) {
    private val TAG = "HiveView"
    protected lateinit var webView: HiveWebView
    /**
     * Assigned by the subclass in onCreateView to the inflated layout root.
     */
    protected lateinit var mRoot: HiveView

    abstract fun onCreateView(activity: Activity)

    fun initialize(
        activity: Activity,
        url: String? = null,
        postData: String? = null,
        token: OAuthToken? = null,
        webViewClient: HiveWebViewClient? = null,
        webChromeClient: WebChromeClient? = null
    ) {
        onCreateView(activity)
        // onCreateView may leave webView unset; then no clients are attached and nothing loads.
        if (::webView.isInitialized) {
            Logger.d(TAG, "onCreateWebView")
            onCreateWebView(webViewClient, webChromeClient)
            onLoadWebView(url, postData, token)
        } else {
            Logger.d(TAG, "Not onCreateWebView. ")
        }
    }

    open fun onCreateWebView(webViewClient: HiveWebViewClient?, webChromeClient: WebChromeClient?) {
        if (webViewClient != null) {
            webView.setWebViewClient(webViewClient)
        }
        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient)
        }
        // JavaScript must stay enabled for the retry bridge below to be callable. LOAD_NO_CACHE
        // makes each load skip the cache and go to the network.
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = false
            defaultTextEncodingName = Charsets.UTF_8.name()
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        // Lets the error page ask for the page that failed to be loaded again
        webView.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun retry() {
                Log.d("JS", "retry no params")
                // JavaScript interface methods are called on a WebView background thread, so the
                // navigation is posted to the UI thread.
                activity.runOnUiThread {
                    reloadFailedPage()
                }
            }

            @JavascriptInterface
            fun retry(json: String) {
                Log.d("JS", "retry with params: $json")
                activity.runOnUiThread {
                    reloadFailedPage()
                }
            }
        }, "Android")

    }

    /**
     * On the error page, goes back to the nearest earlier entry that is not the error page: the
     * page that failed. Elsewhere, or with no such entry, the current page is reloaded.
     */
    private fun reloadFailedPage() {
        // Off the error page the index stays 0, which means a plain reload.
        val index = if (webView.url?.contains("hive_error_embed.html") == true) getBackUrlIndex() else 0
        if (index != 0) webView.goBackOrForward(index) else webView.reload()
    }

    open fun onLoadWebView(url: String?, postData: String?, token: OAuthToken?) {
        // With no URL, nothing loads and the token is not applied.
        if (url.isNullOrEmpty())
            return

        webView.setOAuthToken(token)
        // A non-empty postData is sent as a POST body, encoded as UTF-8 bytes.
        if (postData.isNullOrEmpty())
            webView.loadUrl(url)
        else
            webView.postUrl(url, postData.toByteArray())
    }

    /**
     * Returns a negative step count to the nearest earlier entry that is not the error page, or 0
     * when none is reachable. With history [A, err, err] at current index 2, position 1 is an
     * error page, so index becomes -2. Position 0 is A, which stops the loop, and -2 is returned.
     * With [err, err] the loop ends at -2, but canGoBackOrForward(-2) is false, so the result is
     * 0.
     */
    protected fun getBackUrlIndex(): Int {
        var index = -1
        val webBackForwardList = webView.copyBackForwardList()
        var position = webBackForwardList.currentIndex - 1

        while (-1 < position) {
            val webHistoryItem = webBackForwardList.getItemAtIndex(position)
            if (!webHistoryItem.url.contains("hive_error_embed.html")) {
                break
            }
            index--
            position--
        }

        return if (!webView.canGoBackOrForward(index)) {
            0
        } else {
            index
        }
    }

    /**
     * Works like getBackUrlIndex but going forward. With [A, err, B] at current index 0, it skips
     * the error entry and returns 2. If only error entries follow, the count runs past the list
     * and 0 is returned.
     */
    protected fun getForwardUrlIndex(): Int {
        val webBackForwardList = webView.copyBackForwardList() ?: return 0
        var index = 1
        var position = webBackForwardList.currentIndex + 1
        val size = webBackForwardList.size
        while (position < size) {
            val webHistoryItem = webBackForwardList.getItemAtIndex(position)
            if (!webHistoryItem.url.contains("hive_error_embed.html")) {
                break
            }
            index++
            position++
        }
        return if (!webView.canGoBackOrForward(index)) 0 else index
    }
}
