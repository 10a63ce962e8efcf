/*
 * Wraps Google Play services calls: it installs the security provider, looks up the advertising ID
 * on a background thread, checks whether Play services are usable and can show Google's error
 * dialog, and reads library versions from bundled properties files. Most failures are caught and
 * logged or ignored, so callers get a default result instead of an exception: no callback, false,
 * or a map with fewer entries.
 */
package com.galvivo.module.googlebase

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import com.galvivo.HiveActivity
import com.galvivo.core.Logger
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.GoogleBase
import java.util.Properties

class HiveModuleGoogleBase : GoogleBase {

    /**
     * Any Throwable is only logged, so the caller carries on even when the provider cannot be
     * installed or updated.
     */
    override fun installProvider(context: Context) {
        try {
            ProviderInstaller.installIfNeeded(context)
        } catch (e: Throwable) {
            Logger.w("GoogleBase, ProviderInstaller exception : $e")
        }
    }

    /**
     * This is a blocking call with no error handling of its own, so it must not run on the main
     * thread; the callback overload runs it on a separate thread.
     */
    fun getAdvertisingClientInfo(context: Context): AdvertisingIdClient.Info {
        return AdvertisingIdClient.getAdvertisingIdInfo(context)
    }

    /**
     * The callback runs on the new worker thread, not the caller's thread.
     */
    override fun getAdvertisingClientInfo(context: Context, callback: (String?, Boolean) -> Unit) {
        try {
            object : Thread() {
                override fun run() {
                    val advertisingIdInfo: AdvertisingIdClient.Info
                    try {
                        advertisingIdInfo = getAdvertisingClientInfo(context)
                    } catch (e: Throwable) {
                        Logger.w("GoogleBase, getAdvertisingIdInfo exception : $e")
                        // On failure the callback is never invoked, so a caller that waits for it
                        // gets no signal.
                        return
                    }

                    // The ID is passed first and may be null; the limit-ad-tracking flag is passed
                    // second.
                    callback(advertisingIdInfo.id, advertisingIdInfo.isLimitAdTrackingEnabled)

                }
            }.start()
        } catch (e: Throwable) {
            // A failure to start the lookup thread is ignored
        }
    }

    override fun isGooglePlayServicesAvailable(context: Context, show: Boolean, minApkVersion: Int): Boolean {
        try {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            // A minApkVersion of 0 uses the library's default minimum version; any other value is
            // passed on as the required version.
            val availabilityResult = if (minApkVersion == 0) {
                googleApiAvailability.isGooglePlayServicesAvailable(context)
            } else {
                googleApiAvailability.isGooglePlayServicesAvailable(context, minApkVersion)
            }

            val availabilityDesc = googleApiAvailability.getErrorString(availabilityResult)
            Logger.d("[isGooglePlayServicesAvailable] isGooglePlayServicesAvailable : $availabilityDesc")

            // Only SUCCESS returns true. The listed codes can offer the error dialog, and every
            // other code, like each caught exception, falls through to false.
            if (availabilityResult == ConnectionResult.SUCCESS) {
                return true
            } else if (availabilityResult == ConnectionResult.SERVICE_MISSING
                    || availabilityResult == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                    || availabilityResult == ConnectionResult.SERVICE_DISABLED
                    || availabilityResult == ConnectionResult.SERVICE_INVALID
                    || availabilityResult == ConnectionResult.SERVICE_UPDATING) {
                if (show) {
                    // A non-Activity context falls back to recentActivity only when HiveActivity
                    // reports it is initialized; if there is neither, no dialog appears.
                    val activity = if (context is Activity) {
                        context
                    } else {
                        if (HiveActivity.isActivityInitialized()) HiveActivity.recentActivity else null
                    }

                    activity?.runOnUiThread {
                        // The dialog is built and shown on the UI thread because this check may
                        // run off it; getErrorDialog can return null.
                        val dialog = googleApiAvailability.getErrorDialog(activity,
                                availabilityResult, 11442)
                        dialog?.show()
                    }
                }
            }
        } catch (e: NoClassDefFoundError) {
            Logger.w("[isGooglePlayServicesAvailable] isGooglePlayServicesAvailable NoClassDefFoundError: " + e.message)
        } catch (e: Exception) {
            Logger.w("[isGooglePlayServicesAvailable] isGooglePlayServicesAvailable Exception: " + e.message)
        }

        return false
    }

    override fun getVersionInfo(): Map<String, String> {
        val map = HashMap<String, String>()
        try {
            val propOfAdIden = Properties()
            // If the resource is missing, loading fails and the catch drops this entry, so the map
            // simply lacks this key.
            HiveActivity.recentActivity.classLoader.getResourceAsStream("play-services-ads-identifier.properties").use { propOfAdIden.load(it) }
            map.put(ModuleCheckName.play_Services_Ads_Identifier, propOfAdIden.getProperty("version"))
        } catch (e: Throwable) {
            // Library version is unavailable; skip it
        }

        // A separate try block keeps a missing analytics library from also dropping the ads
        // identifier entry.
        try {
            val propOfAnalytics = Properties()
            HiveActivity.recentActivity.classLoader.getResourceAsStream("play-services-analytics.properties").use { propOfAnalytics.load(it) }
            map.put(ModuleCheckName.play_Services_Analytics, propOfAnalytics.getProperty("version"))
        } catch (e: Throwable) {
            // Library version is unavailable; skip it
        }

        // The map may be empty, and it holds keys only for the libraries whose properties loaded.
        return map
    }

}
