/*
 * Looks up resource IDs by name at run time in the activity's package. getIdentifier gives 0 for
 * an unknown name, so callers must check for 0.
 */
package com.galvivo.ui

import android.app.Activity

/**
 * Finds the SDK's resources by name in the activity's package.
 */
object Resource {
    fun getLayoutId(activity: Activity, name: String): Int {
        return activity.resources.getIdentifier(name, "layout", activity.packageName)
    }

    fun getViewId(activity: Activity, name: String): Int {
        return activity.resources.getIdentifier(name, "id", activity.packageName)
    }
}
