/*
 * The contract the plugin calls on the Google base module. getAdvertisingClientInfo answers
 * through its callback with a nullable ID and a flag, not through a return value.
 */
package com.galvivo.module.interfaces

import android.content.Context

/**
 * The Google base module: Play services check, security provider, advertising ID and the
 * versions of the libraries it uses.
 */
interface GoogleBase {
    fun installProvider(context: Context)

    fun getAdvertisingClientInfo(context: Context, callback: (String?, Boolean) -> Unit)

    fun isGooglePlayServicesAvailable(context: Context, show: Boolean, minApkVersion: Int): Boolean

    fun getVersionInfo(): Map<String, String>
}
