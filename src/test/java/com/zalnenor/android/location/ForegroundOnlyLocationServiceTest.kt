/*
 * Drives ForegroundOnlyLocationService through a whole tracking session under Robolectric: bind,
 * subscribe, start in the foreground, receive simulated locations that cross the tour geofence,
 * then stop from the notification's action. Locations come from Robolectric's shadow
 * LocationManager, which the fused provider client passes requests on to. A receiver registered
 * before every test records each geofence broadcast as true for entering or false for leaving. It
 * also checks that subscribing without permission leaves the tracking preference off, and that
 * TourGeofenceTracker broadcasts only when the side changes.
 */
package com.zalnenor.android.location

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import com.belritix.smartmansions.AppConstants
import com.belritix.smartmansions.R
import com.belritix.smartmansions.service.TourGeofenceTracker
import com.belritix.smartmansions.utils.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ForegroundOnlyLocationServiceTest {

    private val application = RuntimeEnvironment.getApplication()
    private val notificationManager = application.getSystemService(NotificationManager::class.java)
    /**
     * The file name must match the one injected into SharedPreferencesManager, or the asserts read
     * a different file.
     */
    private val preferences = application.getSharedPreferences("smartmantionsprefsfile", Context.MODE_PRIVATE)
    /**
     * Filled by the receiver in listenToGeofence, true for each entry and false for each exit.
     */
    private val geofenceEvents = mutableListOf<Boolean>()

    // The tour's centre, and a point about 1.1 km north of it.
    private val inside = location(20.2145, -87.4290)
    /**
     * Latitude 0.01 degree higher, about 1.1 km, so the tour radius resource must be smaller than
     * that for this point to be outside.
     */
    private val outside = location(20.2245, -87.4290)

    private fun location(latitude: Double, longitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        time = System.currentTimeMillis()
    }

    private fun simulate(location: Location) {
        // Moves the main looper clock forward by the 10 000 ms update interval first, so
        // successive locations are at least one interval apart.
        ShadowLooper.idleMainLooper(AppConstants.UPDATE_INTERVAL_IN_MILLISECONDS, TimeUnit.MILLISECONDS)
        // Stamped after the clock advance, so the location's realtime matches the simulated
        // present.
        location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        shadowOf(application.getSystemService(LocationManager::class.java)).simulateLocation(location)
        // Runs the listener callback and delivers the broadcast it causes.
        ShadowLooper.idleMainLooper()
    }

    @Before
    fun listenToGeofence() {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                geofenceEvents += intent.getBooleanExtra(TourGeofenceTracker.EXTRA_ENTERED, false)
            }
        }
        // The tracker's broadcast is limited to the app's package, so a receiver that is not
        // exported still gets it.
        application.registerReceiver(
            receiver, IntentFilter(TourGeofenceTracker.ACTION_TOUR_GEOFENCE), Context.RECEIVER_NOT_EXPORTED
        )
    }

    @Test
    fun tracksTheTourInTheForegroundUntilStoppedFromTheNotification() {
        // Both location permissions are granted before subscribing, as the fused client throws
        // SecurityException without one.
        shadowOf(application).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        val controller = Robolectric.buildService(ForegroundOnlyLocationService::class.java).create()
        // onBind returns a LocalBinder, so the test gets the service object directly, as a client
        // in the same process would.
        val service = (controller.get().onBind(Intent()) as ForegroundOnlyLocationService.LocalBinder).getService()

        service.subscribeToLocationUpdates()
        // Subscribing writes the tracking flag to the preference file.
        assertTrue(preferences.getBoolean(SharedPreferencesManager.KEY_LOCATION_TRACKING, false))
        // Subscribing started the service; its recorded intent is delivered by hand with start id
        // 1, after which the service is in the foreground.
        controller.withIntent(shadowOf(application).nextStartedService).startCommand(0, 1)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(
            application.getString(R.string.tour_in_progress_text, application.getString(R.string.app_name)),
            notification.extras.getString(Notification.EXTRA_TEXT)
        )

        simulate(inside)
        simulate(outside)
        assertEquals(listOf(true, false), geofenceEvents)
        // After the location updates, the notification under NOTIFICATION_ID is a different object
        // from the one posted at start, so the updates reposted it.
        assertNotSame(notification, shadowOf(notificationManager).getNotification(NOTIFICATION_ID))

        // Exactly one action, the stop button; single fails otherwise.
        val stop = notification.actions.single()
        assertEquals(application.getString(R.string.stop_location_updates_button_text), stop.title)
        stop.actionIntent.send()
        // Sending the PendingIntent only records a service start; startCommand with id 2 delivers
        // it.
        controller.withIntent(shadowOf(application).nextStartedService).startCommand(0, 2)
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(notificationManager).getNotification(NOTIFICATION_ID))
        // Reading with default true means the key must have been written as false; a missing key
        // would fail.
        assertFalse(preferences.getBoolean(SharedPreferencesManager.KEY_LOCATION_TRACKING, true))
        assertTrue(shadowOf(service).isStoppedBySelf)
        // The last foreground notification is still the one posted at start.
        assertSame(notification, shadowOf(service).lastForegroundNotification)

        // A location inside the fence after stopping adds no event, so updates were removed.
        simulate(inside)
        assertEquals(listOf(true, false), geofenceEvents)
    }

    @Test
    fun subscribingWithoutLocationPermissionLeavesTrackingOff() {
        // No permissions are granted in this test, so the fused client's permission check throws.
        val service = Robolectric.buildService(ForegroundOnlyLocationService::class.java).create().get()
        service.subscribeToLocationUpdates()
        // Default true again, so the service must have written false explicitly.
        assertFalse(preferences.getBoolean(SharedPreferencesManager.KEY_LOCATION_TRACKING, true))
    }

    @Test
    fun trackerBroadcastsOnlyCrossings() {
        val tracker = TourGeofenceTracker(application)
        // Outside first sends nothing, null is skipped, the first inside sends true, the first
        // outside sends false, and repeats on the same side send nothing.
        listOf(outside, null, inside, inside, outside, outside).forEach(tracker::onLocationResult)
        // Delivers the queued broadcasts to the receiver.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(true, false), geofenceEvents)
    }

    companion object {
        /**
         * Must match the id the service uses for its foreground notification.
         */
        private const val NOTIFICATION_ID = 12345678
    }
}
