package com.galvivo.ui.common.model

import android.webkit.WebChromeClient
import com.galvivo.core.OAuthToken
import com.galvivo.core.webview.SchemeHandler

/**
 * What HiveFullscreenView shows: the page, its POST data and token, and the caller's handlers of
 * links and of file choosing.
 */
class HiveFullscreenViewData(
    val url: String?,
    val postData: String? = null,
    val token: OAuthToken? = null,
    val schemeHandler: SchemeHandler? = null,
    val chromeClient: WebChromeClient? = null
)
