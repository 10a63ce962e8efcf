/*
 * The contract the plugin uses to start a review and to read version keys.
 */
package com.galvivo.module.interfaces.promotion

import android.app.Activity

/**
 * The in-app review module.
 */
interface GoogleInAppReview {
    fun launchReviewFlow(activity: Activity)

    fun getVersionInfo(): Map<String, String>
}
