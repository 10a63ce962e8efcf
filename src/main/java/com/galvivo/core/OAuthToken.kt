package com.galvivo.core

/**
 * The user's OAuth access token, which HiveWebView sends with its loads.
 */
class OAuthToken(val accessToken: String)
