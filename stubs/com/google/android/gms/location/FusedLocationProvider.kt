// Stand-in for Google Play services' fused location provider, a device service that Robolectric
// lacks: only the members this app calls, handing requests on to the framework's LocationManager.
package com.google.android.gms.location

import android.Manifest.permission
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

class FusedLocationProviderClient(private val context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    /**
     * Throws SecurityException without a location permission, as the real provider does. Every
     * priority is served by the GPS provider.
     */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void> {
        if (listOf(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION)
                .none { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
            throw SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission")
        }
        val listener = LocationListener { location -> callback.onLocationResult(LocationResult(location)) }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, listener, looper)
        listeners[callback] = listener
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
        return Tasks.forResult(null)
    }
}

class LocationRequest private constructor() {
    var interval = 0L
    var fastestInterval = 0L
    var maxWaitTime = 0L
    var priority = PRIORITY_HIGH_ACCURACY

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100

        @JvmStatic
        fun create() = LocationRequest()
    }
}

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult) {
    }
}

class LocationResult(val lastLocation: Location?)
