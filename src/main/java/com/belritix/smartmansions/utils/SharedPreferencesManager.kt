/*
 * Wraps the private preference file named by the injected string, delegating every
 * SharedPreferences call to it, and adds one setter for the location tracking flag.
 */
package com.belritix.smartmansions.utils

import android.content.Context
import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Named

/**
 * The app's preference file; ApplicationModule hands it out wherever SharedPreferences is asked for.
 */
class SharedPreferencesManager @Inject constructor(
    context: Context,
    @Named("preference_file_name") preferenceFileName: String
) : SharedPreferences by context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE) {

    fun setLocationTrackingPref(trackingLocation: Boolean) {
        // apply writes to disk asynchronously, so the new value is readable from this object at
        // once but may not be on disk yet.
        edit().putBoolean(KEY_LOCATION_TRACKING, trackingLocation).apply()
    }

    companion object {
        const val KEY_LOCATION_TRACKING = "location_tracking"
    }
}
