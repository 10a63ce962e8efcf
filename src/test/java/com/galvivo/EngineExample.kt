/*
 * Sends every request the engine can make through HivePluginCocos.callNative, then shows an alert
 * dialog and closes the full-screen page, printing everything that comes back. PlayServicesStandIn
 * makes Play services answer and serves the advertising ID. Nothing is asserted; the output is
 * meant to be read.
 */
package com.galvivo

import android.view.View
import com.galvivo.plugin.HivePluginCocos
import com.galvivo.stubs.PlayServicesStandIn
import com.galvivo.ui.R
import org.cocos2dx.lib.Cocos2dxActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The start: plays the engine's part and no more, on a device with Play services (the stand-in).
 * Prints each answer and each call that reaches the engine. Run: mvn -q test -Dtest=EngineExample
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayServicesStandIn::class], instrumentedPackages = ["com.google.android.gms.common.GoogleApiAvailabilityLight"])
class EngineExample {

    @Test
    fun run() {
        val engine = engineActivity()
        // Without this call no service answers the getAdvertisingClientInfo request.
        PlayServicesStandIn.install(engine.application)

        // The last request names no known class.method, so its answer is an error.
        for (request in listOf(
            """{"class":"Android","method":"isGooglePlayServicesAvailable","show":true}""",
            """{"class":"GoogleBase","method":"installProvider"}""",
            """{"class":"GoogleBase","method":"getAdvertisingClientInfo","handler":"AdvertisingId"}""",
            """{"class":"GoogleBase","method":"getVersionInfo"}""",
            """{"class":"GoogleInAppReview","method":"getVersionInfo"}""",
            """{"class":"GoogleInAppReview","method":"launchReviewFlow"}""",
            """{"class":"HiveFullscreenView","method":"show","url":"https://example.com","handler":"WebPage"}""",
            """{"class":"Game","method":"save"}""")) {
            println("engine -> SDK: $request\n    answer: ${HivePluginCocos.callNative(request)}")
        }
        // Only getAdvertisingClientInfo has a later answer due so far; awaitOnMainLooper fails
        // after about 5 s if nothing arrives.
        printEngineCall()

        HivePluginCocos.showAlertDialog("Hello from the engine")
        // The dialog is shown only once idle runs the main looper's pending work.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        println("alert dialog shown on the engine's activity: ${latestDialogActivity() === engine}")

        // The show request started HiveActivity from the engine's activity, so its Intent is taken
        // from there and the page activity is built from it.
        val page = Robolectric.buildActivity(HiveActivity::class.java, shadowOf(engine).nextStartedActivity).setup().get()
        // The click reaches the plugin's listener, which sends onClosed to the WebPage handler
        // printed next.
        page.findViewById<View>(R.id.hive_authv4_close_button)!!.performClick()
        println("full-screen view closed")
        printEngineCall()
    }

    private fun printEngineCall() {
        println("SDK -> engine (thread target json): ${awaitOnMainLooper { Cocos2dxActivity.engineCalls.poll() }}")
    }
}
