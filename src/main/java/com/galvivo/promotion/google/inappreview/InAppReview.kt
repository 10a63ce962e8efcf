/*
 * Launches the Google Play in-app review flow on an activity and reports module version info.
 * launchReviewFlow first checks Play services, then probes class names to see which review library
 * layout is present. On the UI thread it then requests review info and, once that request
 * completes, launches the flow, either through direct calls or through reflection. Every failure
 * is logged and swallowed, never thrown to the caller. getVersionInfo adds the review library
 * version from an optional properties resource when it can be read.
 */
package com.galvivo.promotion.google.inappreview

import android.app.Activity
import android.content.Context
import com.google.android.play.core.review.ReviewManagerFactory
import com.galvivo.HiveActivity
import com.galvivo.base.Android
import com.galvivo.core.BuildConfig
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.promotion.GoogleInAppReview
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.HashMap
import java.util.Properties

class InAppReview : GoogleInAppReview {
    val TAG = "GoogleInAppReview"

    override fun launchReviewFlow(activity: Activity) {
        // When Play services are unavailable this returns before library detection, so no review
        // is attempted and no fallback runs.
        if (!Android.isGooglePlayServicesAvailable(activity, false)) {
            LoggerImpl.i(TAG, "[review] GooglePlayServices is not available")
            return
        }

        // Detection runs on the calling thread; only the review calls below are posted to the UI
        // thread.
        val includedLibraryVersion = getIncludedLibraryVersion()
        LoggerImpl.i(TAG, "[review] getIncludedLibraryVersion() = ${includedLibraryVersion.name}")

        activity.runOnUiThread {
            when (includedLibraryVersion) {
                VERSION.LATEST -> reviewUsingLatestLibrary(activity)
                VERSION.LEGACY -> reviewUsingLegacyLibrary(activity)
                VERSION.NONE -> {
                    LoggerImpl.i("[review] in-app review library is not included.")
                }
            }
        }
    }

    private fun reviewUsingLatestLibrary(activity: Activity) {
        try {
            val manager = ReviewManagerFactory.create(activity)
            val request = manager.requestReviewFlow()
            // The listener fires asynchronously after the request finishes, and task.result is
            // used only when the task succeeded.
            request.addOnCompleteListener { task ->
                LoggerImpl.d(TAG, "[reviewUsingLatestLibrary] isSuccessful : ${task.isSuccessful}")
                if (task.isSuccessful) {
                    manager.launchReviewFlow(activity, task.result)
                } else {
                    LoggerImpl.w(TAG, "[reviewUsingLatestLibrary] reviewInfo failed : $task")
                }
            }
        } catch (e: Exception) {
            // This catch covers only the synchronous setup above; the listener body runs later,
            // outside this try.
            LoggerImpl.w(TAG, "[reviewUsingLatestLibrary] exception: $e")
        }
    }

    // The legacy review library is reached through reflection, since its classes may be absent at build time
    private fun reviewUsingLegacyLibrary(activity: Activity) {
        try {
            val manager = Class.forName("com.google.android.play.core.review.ReviewManagerFactory")
                .getDeclaredMethod("create", Context::class.java)
                .invoke(null, activity)

            val request = manager.javaClass.getDeclaredMethod("requestReviewFlow")
                .invoke(manager)

            val onCompleteType = Class.forName("com.google.android.play.core.tasks.OnCompleteListener")

            // The proxy implements the listener interface loaded by name, so this code needs no
            // compile-time reference to it. The handler matches calls by method name only, and
            // every call returns null.
            val listenerProxy = Proxy.newProxyInstance(
                this::class.java.classLoader,
                arrayOf(onCompleteType),
                InvocationHandler { proxy, method, args ->
                    when (method.name) {
                        "onComplete" -> {
                            // If invoke returns null, the safe call yields a null string, and
                            // toBoolean on that gives false, so a missing result counts as
                            // failure.
                            val isSuccessful = Class.forName("com.google.android.play.core.tasks.Task")
                                .getDeclaredMethod("isSuccessful")
                                .invoke(args[0])
                                ?.toString().toBoolean()

                            LoggerImpl.d(TAG, "[reviewUsingLegacyLibrary] isSuccessful : $isSuccessful")

                            if (isSuccessful) {
                                val reviewInfo = Class.forName("com.google.android.play.core.tasks.Task")
                                    .getDeclaredMethod("getResult")
                                    .invoke(args[0])
                                // The launch method is looked up by its exact parameter types,
                                // Activity and the review info class, both resolved by name.
                                manager.javaClass.getDeclaredMethod("launchReviewFlow",
                                    Activity::class.java,
                                    Class.forName("com.google.android.play.core.review.ReviewInfo"))
                                    .invoke(manager, activity, reviewInfo)
                            }
                        }
                    }
                    null
                }
            )

            // The listener is attached only after the proxy is fully built, so completion is
            // reported through the handler above.
            request.javaClass.getDeclaredMethod("addOnCompleteListener", onCompleteType)
                .invoke(request, listenerProxy)
        } catch (e: Exception) {
            LoggerImpl.w(TAG, "[reviewUsingLegacyLibrary] exception: $e")
        }
    }

    /**
     * Factory absent gives NONE. Factory present with the tasks Task class also present gives
     * LEGACY. Factory present without that Task class gives LATEST.
     */
    private fun getIncludedLibraryVersion(): VERSION {
        return when(findClassForName("com.google.android.play.core.review.ReviewManagerFactory")) {
            true -> {
                when (findClassForName("com.google.android.play.core.tasks.Task")) {
                    true -> VERSION.LEGACY
                    else -> VERSION.LATEST
                }
            }
            else -> VERSION.NONE
        }
    }

    private fun findClassForName(name: String) : Boolean {
        return try {
            // A class that cannot be found throws ClassNotFoundException, which is an Exception,
            // so the probe returns false.
            Class.forName(name)
            true
        }
        catch (e: Exception) {
            false
        }
    }

    private enum class VERSION { LATEST, LEGACY, NONE }

    override fun getVersionInfo(): Map<String, String> {
        val ret = HashMap<String, String>()
        // The module's own version entry is always present, whatever happens in the block below.
        ret[ModuleCheckName.hive_Promotion_Google_Inappreview] = BuildConfig.LIBRARY_VERSION_NAME

        try {
            val properties = Properties()
            // If the resource is absent, load fails and the Throwable catch swallows it, so only
            // the module entry is returned.
            HiveActivity.recentActivity.classLoader.getResourceAsStream("review.properties").use { properties.load(it) }

            ret[ModuleCheckName.google_Play_Review] = properties.getProperty("version")
        } catch (t : Throwable) {
            // The review library version is optional; leave it out when it can't be read
        }

        return ret
    }
}
