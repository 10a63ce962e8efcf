/*
 * Runs the modules against the real Google libraries under Robolectric, where Play services are
 * missing. Each call is expected to fail quietly, through a false result or a log line, never an
 * exception.
 */
package com.galvivo

import com.galvivo.base.Android
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The modules with the real Google libraries, on a device without Play services or Play Store. */
@RunWith(RobolectricTestRunner::class)
class GoogleModulesTest {
    /**
     * JUnit builds the class afresh for each test, so every test sets a new activity as
     * recentActivity.
     */
    private val activity = gameActivity()

    @Test
    fun playServicesCheckIsFalseAndShowsTheLibraryDialogOnlyWhenAsked() {
        assertFalse(Android.isGooglePlayServicesAvailable(activity, false))
        assertNull(ShadowDialog.getLatestDialog())

        // The library's dialog appears only with show=true, and it appears on the activity passed
        // in.
        assertFalse(Android.isGooglePlayServicesAvailable(activity, true))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertSame(activity, latestDialogActivity())
    }

    @Test
    fun dialogGoesToTheRecentActivityForAContextThatIsNoActivity() {
        // An Application context can't host a dialog, yet the dialog still appears on
        // recentActivity.
        assertFalse(Android.isGooglePlayServicesAvailable(activity.application, true))
        assertSame(activity, latestDialogActivity())
    }

    @Test
    fun installProviderLogsTheLibraryFailureAndReturns() {
        Android.googleBase.installProvider(activity)
        assertTrue(logged("ProviderInstaller exception"))
    }

    @Test
    fun advertisingIdCallbackIsNeverCalledWithoutPlayServices() {
        var called = false
        Android.googleBase.getAdvertisingClientInfo(activity) { _, _ -> called = true }
        // The failure is logged off the main thread. takeIf turns false into null, so the loop
        // waits until the line appears, and only then is the callback checked.
        awaitOnMainLooper { logged("getAdvertisingIdInfo exception").takeIf { it } }
        assertFalse(called)
    }

    @Test
    fun versionInfoComesFromTheLibrariesPropertiesFiles() {
        assertEquals(mapOf("play-services-ads-identifier" to "18.0.1"), Android.googleBase.getVersionInfo())
        assertEquals(mapOf("hive-promotion-google-inappreview" to "25.0.0", "review" to "2.0.2"),
            Android.googleInAppReview.getVersionInfo())
    }

    @Test
    fun reviewIsNotRequestedWithoutPlayServices() {
        Android.googleInAppReview.launchReviewFlow(activity)
        assertTrue(logged("GooglePlayServices is not available"))
        // This line's absence shows the flow stops before the library version is read.
        assertFalse(logged("getIncludedLibraryVersion"))
    }
}
