package com.galvivo.stubs

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Binder
import android.os.Parcel
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.UUID

/**
 * Stand-in for the device's Google Play services app, for Robolectric (not the Play Store): as a
 * shadow of GoogleApiAvailabilityLight it answers as a device with genuine Play services does, and
 * install() puts its advertising ID service on the device. Use it with
 * `@Config(shadows = [PlayServicesStandIn::class], instrumentedPackages = ["com.google.android.gms.common.GoogleApiAvailabilityLight"])`.
 */
@Implements(GoogleApiAvailabilityLight::class)
class PlayServicesStandIn {

    @Implementation
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int {
        // This stub always gives SUCCESS and ignores context and minApkVersion.
        // GoogleApiAvailabilityLight checks the installed Play services package against
        // minApkVersion and can answer SERVICE_MISSING or other failure codes.
        return ConnectionResult.SUCCESS
    }

    /**
     * The advertising ID service: a Binder that the library's client binds to and asks for the
     * device's advertising ID (code 1) and its limit-ad-tracking setting (code 2).
     */
    class AdvertisingIdService : Binder() {
        val advertisingId = UUID.randomUUID().toString()
        var limitAdTracking = false

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            when (code) {
                1 -> reply!!.apply { writeNoException(); writeString(advertisingId) }
                2 -> reply!!.apply { writeNoException(); writeInt(if (limitAdTracking) 1 else 0) }
                else -> return super.onTransact(code, data, reply, flags)
            }
            return true
        }
    }

    companion object {
        /**
         * Puts the advertising ID service on the device. The library's client also wants the Play
         * Store's package on the device: only its package record is installed, nothing that answers.
         */
        fun install(app: Application): AdvertisingIdService {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
            val service = AdvertisingIdService()
            val intent = Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms")
            val component = ComponentName("com.google.android.gms", "com.google.android.gms.ads.identifier.service.AdvertisingIdService")
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service)
            return service
        }
    }
}
