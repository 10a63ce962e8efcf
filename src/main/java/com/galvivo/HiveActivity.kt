/*
 * Moves a full-screen web view from the caller's activity into HiveActivity. showFullscreenView
 * stores the data and listener in static fields and then starts the activity, and onCreate builds
 * HiveFullscreenView from those fields. recentActivity holds the game's activity for the plugin,
 * which must call isActivityInitialized before reading it.
 */
package com.galvivo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.galvivo.ui.common.model.HiveFullscreenViewData
import com.galvivo.ui.common.model.OnClosedListener
import com.galvivo.ui.common.view.HiveFullscreenView

/**
 * The SDK's own activity, which shows HiveFullscreenView with the data and listener that
 * showFullscreenView hands it (they aren't parcelable, so they are kept here).
 */
class HiveActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Before the first showFullscreenView call the data is null, so the activity closes at
        // once and shows no content.
        val data = fullscreenViewData ?: return finish()
        setContentView(HiveFullscreenView(this, data, onClosedListener))
    }

    companion object {
        /**
         * The game's current activity, handed over by the engine's plugin.
         */
        @JvmStatic
        lateinit var recentActivity: Activity

        private var fullscreenViewData: HiveFullscreenViewData? = null
        private var onClosedListener: OnClosedListener? = null

        @JvmStatic
        fun isActivityInitialized(): Boolean {
            // Reading recentActivity before it is set throws UninitializedPropertyAccessException,
            // so callers ask here first.
            return ::recentActivity.isInitialized
        }

        @JvmStatic
        fun showFullscreenView(activity: Activity, data: HiveFullscreenViewData, listener: OnClosedListener?) {
            fullscreenViewData = data
            onClosedListener = listener
            activity.startActivity(Intent(activity, HiveActivity::class.java))
        }
    }
}
