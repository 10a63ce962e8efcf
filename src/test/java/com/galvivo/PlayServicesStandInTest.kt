/*
 * Runs the modules with PlayServicesStandIn shadowing GoogleApiAvailabilityLight, so Play services
 * look present. It checks the availability answer, the advertising ID reaching a callback and the
 * engine, and how in-app review fails without a Play Store.
 */
package com.galvivo

import com.galvivo.base.Android
import com.galvivo.plugin.HivePluginCocos
import com.galvivo.stubs.PlayServicesStandIn
import org.cocos2dx.lib.Cocos2dxActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.LinkedBlockingQueue

/** The modules on a device with genuine Play services (the stand-in) but no Play Store. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayServicesStandIn::class], instrumentedPackages = ["com.google.android.gms.common.GoogleApiAvailabilityLight"])
class PlayServicesStandInTest {
    private val activity = gameActivity()

    @Test
    fun playServicesCheckIsTrueWithNoDialog() {
        assertTrue(Android.isGooglePlayServicesAvailable(activity, true))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun advertisingIdComesToTheCallbackOnAWorkerThread() {
        // Returns the service bound for this application; the test sets and compares its
        // advertisingId and limitAdTracking.
        val service = PlayServicesStandIn.install(activity.application)
        service.limitAdTracking = true
        // A thread-safe queue carries the answer from the worker thread back to the test thread.
        val answers = LinkedBlockingQueue<List<Any?>>()
        Android.googleBase.getAdvertisingClientInfo(activity) { id, limited ->
            answers.add(listOf(id, limited, Thread.currentThread()))
        }
        // The main looper keeps running while the queue is polled, failing after about 5 s.
        val answer = awaitOnMainLooper { answers.poll() }
        assertEquals(listOf(service.advertisingId, true), answer.take(2))
        // The third element is the thread the callback ran on, which must differ from the test's
        // thread.
        assertNotSame(Thread.currentThread(), answer[2])
    }

    @Test
    fun advertisingIdReachesTheEngineOnItsThread() {
        val service = PlayServicesStandIn.install(engineActivity().application)
        assertEquals("{}", HivePluginCocos.callNative("""{"class":"GoogleBase","method":"getAdvertisingClientInfo","handler":"Ads"}"""))
        // limitAdTracking keeps its default of false here, and the answer goes to the handler Ads.
        assertEquals("""GLThread Ads {"id":"${service.advertisingId}","isLimitAdTrackingEnabled":false,"class":"GoogleBase","method":"getAdvertisingClientInfo"}""",
            awaitOnMainLooper { Cocos2dxActivity.engineCalls.poll() })
    }

    @Test
    fun reviewTakesTheLatestLibraryAndLogsTheFailedRequestWithNoLaunch() {
        // install isn't called here, so the review request fails after the library version has
        // been chosen, and no activity starts.
        Android.googleInAppReview.launchReviewFlow(activity)
        assertTrue(logged("getIncludedLibraryVersion() = LATEST"))
        awaitOnMainLooper { logged("reviewInfo failed").takeIf { it } }
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
