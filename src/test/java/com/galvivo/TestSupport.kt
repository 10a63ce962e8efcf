/*
 * Helpers shared by the tests. They build activities and hand them over as the game and the engine
 * do, find a dialog's activity, search captured logs, and wait for work done on other threads.
 */
package com.galvivo

import android.app.Activity
import android.content.ContextWrapper
import android.os.Looper
import com.galvivo.plugin.HivePluginCocos
import org.cocos2dx.lib.Cocos2dxActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** The game's activity, handed over as the engine's plugin does. */
fun gameActivity(): Activity {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    HiveActivity.recentActivity = activity
    return activity
}

/** The engine's activity, handed to the plugin as the engine does. */
fun engineActivity(): Cocos2dxActivity {
    val activity = Robolectric.buildActivity(Cocos2dxActivity::class.java).setup().get()
    Cocos2dxActivity.loadNativeLibrary()
    HivePluginCocos.getInstance().setCocos2dxActivity(activity)
    return activity
}

/** The activity that the latest dialog shows on. */
fun latestDialogActivity() = (ShadowDialog.getLatestDialog().context as ContextWrapper).baseContext

/**
 * ShadowLog keeps every android.util.Log call, so this matches text anywhere in any captured
 * message.
 */
fun logged(text: String) = ShadowLog.getLogs().any { it.msg.contains(text) }

/** Runs the main looper until [answer] gives a value, for work that other threads hand to it. */
fun <T> awaitOnMainLooper(answer: () -> T?): T {
    // 500 tries of idle plus a 10 ms sleep give about 5 s. Because repeat is inline, return leaves
    // the whole function with the first value that isn't null.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        answer()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("no answer in 5 s")
}
