/*
 * Hosts a full-screen web page inside an activity, with a close button, a progress spinner and
 * back-button handling. Building the object runs HiveView.initialize, which calls onCreateView to
 * inflate the layout and bind the views. Only after that does the web view get the two clients
 * declared here and load the URL from the view data. The web view client swaps the close-button
 * drawables depending on whether the error page is showing. Closing by button or by back press
 * calls the listener and then finishes the activity.
 */
package com.galvivo.ui.common.view

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback

import com.galvivo.core.Configuration
import com.galvivo.core.Logger
import com.galvivo.core.OAuthToken
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.core.webview.SchemeHandler
import com.galvivo.ui.R
import com.galvivo.ui.Resource
import com.galvivo.ui.common.model.HiveFullscreenViewData
import com.galvivo.ui.common.model.OnClosedListener
import com.galvivo.ui.view.HiveAnimationButton

class HiveFullscreenView(activity: Activity, data: HiveFullscreenViewData, private val mListener: OnClosedListener?) : HiveView(activity) {

    private val mUrl: String? = data.url
    private val mPostData: String? = data.postData
    private val mToken: OAuthToken? = data.token
    private val mSchemeHandler: SchemeHandler? = data.schemeHandler
    private val chromeClient: WebChromeClient? = data.chromeClient
    private lateinit var mCloseButton: HiveAnimationButton
    private lateinit var mProgressBar: ProgressBar
    private val errorPageUrl = "file:///android_res/raw/hive_error_embed.html"
    private val mWebViewClient: HiveWebViewClient = object : HiveWebViewClient(mSchemeHandler) {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            mProgressBar.visibility = View.VISIBLE
            // startsWith also matches the error page when it carries its appended lang query, so
            // the error page keeps the plain, non-dark drawables.
            setCloseButtonColor(!url.startsWith(errorPageUrl))
        }

        override fun onPageFinished(view: WebView, url: String) {
            mProgressBar.visibility = View.GONE
        }

        override fun receivedErrorEvent(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            showErrorPage(view)
        }

        // Stops the failed load, then shows the bundled error page with the game language passed
        // as the lang query, and switches the close button to the plain drawable set.
        private fun showErrorPage(view: WebView?){
            view?.stopLoading()
            val lang = Configuration.getGameLanguage()
            view?.loadUrl("$errorPageUrl?lang=$lang")
            setCloseButtonColor(false)
        }
    }
    private val mChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // Reported progress runs from 0 to 100 and is written straight into the bar.
            mProgressBar.progress = newProgress
        }

        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri?>?>?, fileChooserParams: FileChooserParams?): Boolean {

            // When the view data supplies a client, that client decides whether a chooser opens.
            // With none, the base WebChromeClient returns false and no chooser is shown.
            return chromeClient?.onShowFileChooser(webView, filePathCallback, fileChooserParams) ?: super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        }
    }


    /**
     * This block must stay below the property initializers, because Kotlin runs them in
     * declaration order; moved higher, it would pass uninitialized clients to initialize.
     */
    init {
        initialize(activity, mUrl, mPostData, mToken, mWebViewClient, mChromeClient)
    }

    /**
     * Runs from initialize before the web view is configured, and it must assign webView, or
     * HiveView skips all setup and loading. The close button and progress bar are lateinit, so
     * client callbacks that touch them must not fire before this has run.
     */
    override fun onCreateView(activity: Activity) {
        mRoot = inflate(activity, Resource.getLayoutId(activity, "hive_authv4_dialog"), this) as HiveView
        webView = mRoot.findViewById<View>(Resource.getViewId(activity, "hive_authv4_webview")) as HiveWebView
        mCloseButton = mRoot.findViewById<View>(Resource.getViewId(activity, "hive_authv4_close_button")) as HiveAnimationButton
        mCloseButton.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                mListener?.onClosed()
                activity.finish()
            }
        })
        // Starts with the dark drawables; onPageStarted resets them for each page.
        setCloseButtonColor(true)
        mProgressBar = mRoot.findViewById<View>(Resource.getViewId(activity, "hive_authv4_webview_spinner")) as ProgressBar
        // The back callback needs an OnBackPressedDispatcher, so a plain Activity gets no back
        // handling from this view.
        if (activity is ComponentActivity) {
            onBackPressed(activity)
        }
    }

    private fun onBackPressed(activity: ComponentActivity){

        // Registering with the activity as lifecycle owner makes the callback active only while
        // the activity is started, and removes it when the activity is destroyed.
        activity.onBackPressedDispatcher.addCallback(activity, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back walks the web history first. Only when there is nothing to go back to does
                // it close, the same way the close button does.
                if (webView.canGoBack()) {
                    Logger.d("[HiveFullscreenView] onBackPressed goBack()")
                    webView.goBack()
                } else {
                    Logger.d("[HiveFullscreenView] onBackPressed activity finish()")
                    mListener?.onClosed()
                    activity.finish()
                }
            }
        })
    }

    /**
     * true selects the _dark drawable set and false the plain set; the error page always gets
     * false.
     */
    private fun setCloseButtonColor(isWhiteTheme: Boolean){
        if(isWhiteTheme) {
            mCloseButton.setImageResource(R.drawable.authv4_social_close_btn_down_to_up_dark)
            mCloseButton.setOffAnimationResourcesId(R.drawable.authv4_social_close_btn_up_to_down_dark)
            mCloseButton.setOnAnimationResourcesId(R.drawable.authv4_social_close_btn_down_to_up_dark)
        }else{
            mCloseButton.setImageResource(R.drawable.authv4_social_close_btn_down_to_up)
            mCloseButton.setOffAnimationResourcesId(R.drawable.authv4_social_close_btn_up_to_down)
            mCloseButton.setOnAnimationResourcesId(R.drawable.authv4_social_close_btn_down_to_up)
        }
    }
}
