package com.zalnenor.android.location

import android.location.Location

/**
 * The location as "(latitude, longitude)" for the log.
 */
fun toText(location: Location?): String {
    return if (location == null) "Unknown location" else "(${location.latitude}, ${location.longitude})"
}
