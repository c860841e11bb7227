package com.zalnenor.android.location

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.location.Location
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import com.belritix.smartmansions.AppConstants
import com.belritix.smartmansions.R
import com.belritix.smartmansions.app.SmartMansionApplication
import com.belritix.smartmansions.service.TourGeofenceTracker
import com.belritix.smartmansions.utils.SharedPreferencesManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import javax.inject.Inject

/**
 * A bound and started service that runs in the foreground while it receives location updates
 * and passes them on to the tour geofence tracker.
 */
class ForegroundOnlyLocationService : Service() {

    @Inject
    lateinit var sharedPreferencesManager: SharedPreferencesManager

    @Inject
    lateinit var tourGeofenceTracker: TourGeofenceTracker

    /**
     * Set on configuration changes and cleared on bind or rebind; nothing else here reads it.
     */
    private var configurationChange = false

    /**
     * Once set by startForegroundService it never goes back to false, so each later location
     * result refreshes the notification.
     */
    private var serviceRunningInForeground = false

    private val localBinder = LocalBinder()

    private lateinit var notificationManager: NotificationManager

    private lateinit var locationRequest: LocationRequest
    private lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback
    private var currentLocation: Location? = null

    override fun onCreate() {

        (application as SmartMansionApplication).applicationComponent.inject(this)

        Log.d(LOG_TAG, "onCreate()")

        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

        // maxWaitTime equal to the interval means results are delivered without extra batching
        // delay.
        locationRequest = LocationRequest.create().apply {
            // Sets the desired interval for active location updates.
            interval = AppConstants.UPDATE_INTERVAL_IN_MILLISECONDS

            // Sets the fastest rate for active location updates.
            fastestInterval = AppConstants.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS

            // Sets the maximum time when batched location updates are delivered.
            maxWaitTime = AppConstants.UPDATE_INTERVAL_IN_MILLISECONDS

            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)

                // lastLocation may be null; the tracker and the notification both receive it as
                // nullable.
                currentLocation = locationResult.lastLocation
                Log.d(LOG_TAG, "onReceive location = ${toText(currentLocation)}")

                tourGeofenceTracker.onLocationResult(currentLocation)

                // Update notification content if running as a foreground service.
                if (serviceRunningInForeground) {
                    notificationManager.notify(
                        NOTIFICATION_ID,
                        generateNotification(currentLocation)
                    )
                }
            }
        }
    }

    /**
     * The intent is declared non-null; after START_NOT_STICKY the system does not restart the
     * service with a null intent.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Log.d(LOG_TAG, "onStartCommand()")

        val cancelLocationTrackingFromNotification =
            intent.getBooleanExtra(EXTRA_CANCEL_LOCATION_TRACKING_FROM_NOTIFICATION, false)

        // A cancel request from the notification stops updates and does not promote the service
        // to the foreground again.
        if (cancelLocationTrackingFromNotification) {
            unsubscribeToLocationUpdates()
            stopSelf()
        } else {
            // startForeground must follow a start of this service on newer Android versions or the
            // system stops the app.
            startForegroundService()
        }
        // Tells the system to not try to recreate the service after it has been killed.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder {
        Log.d(LOG_TAG, "onBind()")

        configurationChange = false

        return localBinder
    }

    override fun onRebind(intent: Intent) {
        Log.d(LOG_TAG, "onRebind()")

        configurationChange = false

        super.onRebind(intent)
    }

    /**
     * Returning true makes the system call onRebind when a client binds again.
     */
    override fun onUnbind(intent: Intent): Boolean {
        Log.d(LOG_TAG, "onUnbind()")
        return true
    }


    /**
     * Makes a service foreground service.
     */
    private fun startForegroundService() {
        Log.d(LOG_TAG, "Start foreground service")

        startForeground(NOTIFICATION_ID, generateNotification(currentLocation))
        serviceRunningInForeground = true
    }

    override fun onDestroy() {
        Log.d(LOG_TAG, "onDestroy()")
        removeLocationNotification()
    }

    /**
     * Called when the device's configuration changes while the service is running.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configurationChange = true
    }

    /**
     * Subscribes to location updates.
     */
    fun subscribeToLocationUpdates() {
        Log.d(LOG_TAG, "subscribeToLocationUpdates()")

        // Binding to this service doesn't trigger onStartCommand(), so the service is
        // started explicitly here to let it run in the foreground.

        sharedPreferencesManager.setLocationTrackingPref(true)

        // Starting the service keeps it alive after clients unbind, and onStartCommand then
        // promotes it to the foreground.
        startService(Intent(applicationContext, ForegroundOnlyLocationService::class.java))

        try {
            // Updates are delivered on the main looper, so the callback runs on the UI thread.
            fusedLocationProviderClient.requestLocationUpdates(
                locationRequest,
                locationCallback, Looper.getMainLooper()
            )
        } catch (unlikely: SecurityException) {
            // The preference is reset so the stored tracking state matches the failed
            // subscription.
            sharedPreferencesManager.setLocationTrackingPref(false)

            Log.e(LOG_TAG, "Lost location permissions. Couldn't remove updates. $unlikely")
        }
    }

    /**
     * Unsubscribe to location changes.
     */
    fun unsubscribeToLocationUpdates() {
        Log.d(LOG_TAG, "unsubscribeToLocationUpdates()")

        try {
            // The notification is removed and the service stopped only once removal succeeds,
            // inside the listener.
            val removeTask = fusedLocationProviderClient.removeLocationUpdates(locationCallback)
            removeTask.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.d(LOG_TAG, "Location Callback removed.")

                    removeLocationNotification()

                    stopSelf()
                } else {
                    Log.d(LOG_TAG, "Failed to remove Location Callback.")
                }
            }

            // The preference is cleared right away, before the remove task finishes.
            sharedPreferencesManager.setLocationTrackingPref(false)
        } catch (unlikely: SecurityException) {
            // Unsubscribing failed, so tracking is still recorded as active.
            sharedPreferencesManager.setLocationTrackingPref(true)

            Log.e(LOG_TAG, "Lost location permissions. Couldn't remove updates. $unlikely")
        }
    }

    /**
     * Generates a BIG_TEXT_STYLE Notification that shows the tour is in progress.
     */
    private fun generateNotification(location: Location?): Notification {
        Log.d(LOG_TAG, "generateNotification()")

        // Main steps for building a BIG_TEXT_STYLE notification:
        //      0. Get data
        //      1. Create Notification Channel for O+
        //      2. Build the BIG_TEXT_STYLE
        //      3. Set up the Pending Intent for the stop action.
        //      4. Build the notification

        val mainNotificationText = getString(R.string.app_name)
        val titleText = getString(R.string.tour_in_progress_text, mainNotificationText)

        // 1. Create Notification Channel for O+ and beyond devices (26+).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same id does nothing, so rebuilding
            // the notification on every update is harmless.
            val notificationChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID, mainNotificationText,
                NotificationManager.IMPORTANCE_LOW
            )

            notificationManager.createNotificationChannel(notificationChannel)
        }

        // 2. Build the BIG_TEXT_STYLE.
        val bigTextStyle = NotificationCompat.BigTextStyle()
            .bigText(titleText)
            .setBigContentTitle(mainNotificationText)

        // 3. Set up the Pending Intent for the stop action.

        // Used when user clicks the cancel button on the notification.
        val stopServiceIntent = Intent(this, ForegroundOnlyLocationService::class.java).apply {
            putExtra(EXTRA_CANCEL_LOCATION_TRACKING_FROM_NOTIFICATION, true)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent; FLAG_IMMUTABLE is
        // required on Android 12 and later.
        val stopServicePendingIntent = PendingIntent.getService(
            this, 0, stopServiceIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )


        // 4. Build the notification.
        val notificationCompatBuilder =
            NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_ID)

        return notificationCompatBuilder
            .setStyle(bigTextStyle)
            .setContentTitle(mainNotificationText)
            .setContentText(titleText)
            .setSmallIcon(R.drawable.icon_launcher)
            .setDefaults(Notification.DEFAULT_ALL)
            .setOngoing(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .addAction(
                R.drawable.icon_cancel_download, getString(R.string.stop_location_updates_button_text),
                stopServicePendingIntent
            )
            .build()
    }

    private fun removeLocationNotification() {
        notificationManager.cancel(NOTIFICATION_ID)
    }

    /*
     * Binder handed to clients so they can reach this service.
     */
    inner class LocalBinder : Binder() {
        internal val service: ForegroundOnlyLocationService
            get() = this@ForegroundOnlyLocationService

        fun getService(): ForegroundOnlyLocationService = service
    }

    companion object {
        private const val LOG_TAG = "ForegroundOnlyLocationService"

        private const val PACKAGE_NAME = "com.example.android.whileinuselocation"

        /**
         * The extra key only has to match between generateNotification and onStartCommand.
         */
        private const val EXTRA_CANCEL_LOCATION_TRACKING_FROM_NOTIFICATION =
            "$PACKAGE_NAME.extra.CANCEL_LOCATION_TRACKING_FROM_NOTIFICATION"

        /**
         * The same id is used by startForeground, notify and cancel, so they all refer to one
         * notification.
         */
        private const val NOTIFICATION_ID = 12345678

        private const val NOTIFICATION_CHANNEL_ID = "while_in_use_channel_01"
    }
}
