/*
 * Drives HiveFullscreenView inside HiveActivity under Robolectric, with a WebView shadow that
 * records POSTs and works out back and forward from its history. It checks loading with a token or
 * POST data, the spinner, the error page, closing, back navigation and the retry bridge. Each test
 * opens the view as the plugin does: showFullscreenView from a game activity, then HiveActivity
 * built from the Intent that activity started.
 */
package com.galvivo

import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import com.galvivo.core.OAuthToken
import com.galvivo.core.webview.HiveWebView
import com.galvivo.ui.R
import com.galvivo.ui.common.model.HiveFullscreenViewData
import com.galvivo.ui.common.model.OnClosedListener
import com.galvivo.ui.view.HiveAnimationButton
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import java.util.Locale

/** Robolectric's web view records no POST and answers no canGoBackOrForward: this one does. */
@Implements(WebView::class)
class PostRecordingWebView : ShadowWebView() {
    /**
     * Holds the last postUrl call's URL and body, or null while no POST has been made.
     */
    var post: Pair<String, ByteArray>? = null

    @Implementation
    fun postUrl(url: String, postData: ByteArray) {
        post = url to postData
    }

    /**
     * This is true when moving by steps stays inside the history. With two entries and current
     * index 1, steps -1 gives 0 and true, and steps 1 gives 2 and false.
     */
    @Implementation
    fun canGoBackOrForward(steps: Int) = copyBackForwardList().run { currentIndex + steps in 0 until size }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PostRecordingWebView::class])
class HiveFullscreenViewTest {
    private val page = "https://example.com/page"
    /**
     * Counts onClosed calls, so a test can tell one close from two.
     */
    private var closed = 0
    private lateinit var activity: HiveActivity
    private lateinit var webView: HiveWebView

    private fun show(data: HiveFullscreenViewData) {
        val game = gameActivity()
        HiveActivity.showFullscreenView(game, data, object : OnClosedListener {
            override fun onClosed() {
                closed++
            }
        })
        // nextStartedActivity is the Intent that showFullscreenView started; setup runs onCreate,
        // which reads the stored data.
        activity = Robolectric.buildActivity(HiveActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        webView = activity.findViewById(R.id.hive_authv4_webview)!!
    }

    private fun closeButton(): HiveAnimationButton = activity.findViewById(R.id.hive_authv4_close_button)!!

    @Test
    fun getLoadCarriesTheTokenAndTheSpinnerShowsUntilThePageFinishes() {
        show(HiveFullscreenViewData(page, token = OAuthToken("t0k3n")))
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        // HiveWebView added the token as a Bearer header on the one-argument loadUrl.
        assertEquals(mapOf("Authorization" to "Bearer t0k3n"), shadowOf(webView).lastAdditionalHttpHeaders)

        val spinner = activity.findViewById<ProgressBar>(R.id.hive_authv4_webview_spinner)!!
        shadowOf(webView).webViewClient.onPageStarted(webView, page, null)
        assertEquals(View.VISIBLE, spinner.visibility)
        shadowOf(webView).webViewClient.onPageFinished(webView, page)
        assertEquals(View.GONE, spinner.visibility)
    }

    @Test
    fun postDataGoesByPostUrl() {
        show(HiveFullscreenViewData(page, postData = "a=1"))
        val post = Shadow.extract<PostRecordingWebView>(webView).post!!
        assertEquals(page, post.first)
        assertArrayEquals("a=1".toByteArray(), post.second)
        // loadUrl never ran, so POST data takes the place of a GET load.
        assertNull(shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun loadErrorShowsTheErrorPageInTheGameLanguageWithTheLightCloseIcon() {
        // The error page's lang parameter comes from the default locale, which is "ko" here.
        Locale.setDefault(Locale.KOREAN)
        show(HiveFullscreenViewData(page))
        assertEquals(R.drawable.authv4_social_close_btn_down_to_up_dark, shadowOf(closeButton().drawable).createdFromResId)
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(page)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "host lookup failed"
        }
        // isForMainFrame is true, so HiveWebViewClient passes the error on to receivedErrorEvent.
        shadowOf(webView).webViewClient.onReceivedError(webView, request, error)
        assertEquals("file:///android_res/raw/hive_error_embed.html?lang=ko", shadowOf(webView).lastLoadedUrl)
        assertEquals(R.drawable.authv4_social_close_btn_down_to_up, shadowOf(closeButton().drawable).createdFromResId)
    }

    @Test
    fun closeButtonTellsTheListenerAndFinishes() {
        show(HiveFullscreenViewData(page))
        closeButton().performClick()
        assertEquals(1, closed)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backWalksTheWebHistoryThenTellsTheListenerAndFinishes() {
        show(HiveFullscreenViewData(page))
        // With two entries and the page current, the first back press goes back in history instead
        // of closing.
        shadowOf(webView).pushEntryToHistory("https://example.com/first")
        shadowOf(webView).pushEntryToHistory(page)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertEquals(0, closed)
        assertFalse(activity.isFinishing)

        // The second press is expected to close instead, telling the listener exactly once.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, closed)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun retryReloadsAndFromTheErrorPageLoadsTheFailedPageAgain() {
        show(HiveFullscreenViewData(page))
        // The view registers its script bridge under the name "Android". Its class isn't visible
        // here, so retry is called by reflection, by name, as page script would call it.
        val bridge = shadowOf(webView).getJavascriptInterface("Android")
        bridge.javaClass.getMethod("retry").invoke(bridge)
        // On an ordinary page, retry reloads it.
        assertEquals(1, shadowOf(webView).reloadInvocations)

        shadowOf(webView).pushEntryToHistory(page)
        // With the error page current, retry loads the failed page instead of reloading, so the
        // reload count stays 1.
        shadowOf(webView).pushEntryToHistory("file:///android_res/raw/hive_error_embed.html?lang=en")
        bridge.javaClass.getMethod("retry").invoke(bridge)
        assertEquals(page, webView.url)
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }
}
