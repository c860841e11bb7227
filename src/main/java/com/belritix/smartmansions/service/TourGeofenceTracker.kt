package com.belritix.smartmansions.service

import android.content.Context
import android.content.Intent
import android.location.Location
import com.belritix.smartmansions.R

/**
 * Tells the app, by a broadcast limited to its package, when the visitor enters or leaves the
 * tour's geofence, whose centre and radius come from the app's resources.
 */
class TourGeofenceTracker(private val context: Context) {

    private val centre = Location("").apply {
        latitude = context.getString(R.string.tour_geofence_latitude).toDouble()
        longitude = context.getString(R.string.tour_geofence_longitude).toDouble()
    }
    private val radiusMeters = context.resources.getInteger(R.integer.tour_geofence_radius_meters)

    private var inside = false

    fun onLocationResult(location: Location?) {
        if (location == null) return
        val nowInside = location.distanceTo(centre) <= radiusMeters
        if (nowInside != inside) {
            inside = nowInside
            context.sendBroadcast(
                Intent(ACTION_TOUR_GEOFENCE).setPackage(context.packageName).putExtra(EXTRA_ENTERED, nowInside)
            )
        }
    }

    companion object {
        const val ACTION_TOUR_GEOFENCE = "com.belritix.smartmansions.action.TOUR_GEOFENCE"
        const val EXTRA_ENTERED = "entered"
    }
}
