/*
 * Calls HivePluginCocos as the engine does and checks the immediate answers, the later answer of a
 * closed full-screen view, and the alert dialog. Each test starts from a fresh engine activity.
 */
package com.galvivo

import android.app.AlertDialog
import com.galvivo.plugin.HivePluginCocos
import com.galvivo.ui.R
import org.cocos2dx.lib.Cocos2dxActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/** The bridge as the engine uses it. */
@RunWith(RobolectricTestRunner::class)
class HivePluginCocosTest {
    private lateinit var engine: Cocos2dxActivity

    @Before
    fun startEngine() {
        engine = engineActivity()
        // engineCalls is static and outlives a test, so old calls are dropped before each one.
        Cocos2dxActivity.engineCalls.clear()
    }

    @Test
    fun requestIsServedAndItsAnswerReturned() {
        // No shadow supplies Play services here, so the check answers false.
        assertEquals("""{"result":false}""",
            HivePluginCocos.callNative("""{"class":"Android","method":"isGooglePlayServicesAvailable","show":false}"""))
    }

    @Test
    fun requestsThatCantBeServedGetAnErrorAnswer() {
        // Each request fails at a different step: an unknown class, an unknown method, or text
        // that isn't JSON.
        for (request in listOf("""{"class":"Nothing","method":"getVersionInfo"}""",
                """{"class":"GoogleBase","method":"nothing"}""", "not json")) {
            assertTrue(request, JSONObject(HivePluginCocos.callNative(request)).has("error"))
        }
    }

    @Test
    fun closingTheFullscreenViewReachesTheEngineOnItsThread() {
        assertEquals("{}", HivePluginCocos.callNative(
            """{"class":"HiveFullscreenView","method":"show","url":"https://example.com","handler":"Web"}"""))
        val view = Robolectric.buildActivity(HiveActivity::class.java, shadowOf(engine).nextStartedActivity).setup().get()
        view.findViewById<android.view.View>(R.id.hive_authv4_close_button)!!.performClick()
        // Later answers reach the engine as "thread target json"; the blocking poll waits up to 5
        // seconds.
        assertEquals("""GLThread Web {"onClosed":true,"class":"HiveFullscreenView","method":"show"}""",
            Cocos2dxActivity.engineCalls.poll(5, TimeUnit.SECONDS))
    }

    @Test
    fun alertDialogShowsTheMessageOnTheEngineActivity() {
        // Each round replaces the latest dialog, so the checks always see the one just shown.
        for ((message, shown) in listOf("Hello" to "Hello", null to "(null)")) {
            HivePluginCocos.showAlertDialog(message)
            // The dialog shows only once idle runs the main looper's pending work.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("HIVE SDK Log Dialog", shadowOf(dialog).title)
            assertEquals(shown, shadowOf(dialog).message)
            assertEquals(engine, latestDialogActivity())
        }
    }
}
