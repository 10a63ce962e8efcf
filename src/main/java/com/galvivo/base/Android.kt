/*
 * Holds one instance of each Google module for the plugin to call, created when the object is
 * first used. The Play services check passes the caller's show flag through and always passes 0 as
 * minApkVersion.
 */
package com.galvivo.base

import android.content.Context
import com.galvivo.module.googlebase.HiveModuleGoogleBase
import com.galvivo.module.interfaces.GoogleBase
import com.galvivo.module.interfaces.promotion.GoogleInAppReview
import com.galvivo.promotion.google.inappreview.InAppReview

/**
 * The SDK's core access to the platform: it creates each module once, and the plugin's requests
 * use these instances.
 */
object Android {
    @JvmField
    val googleBase: GoogleBase = HiveModuleGoogleBase()

    @JvmField
    val googleInAppReview: GoogleInAppReview = InAppReview()

    @JvmStatic
    fun isGooglePlayServicesAvailable(context: Context, show: Boolean): Boolean {
        return googleBase.isGooglePlayServicesAvailable(context, show, 0)
    }
}
