package com.belritix.smartmansions.app

import android.app.Activity
import com.zalnenor.android.location.ForegroundOnlyLocationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Starts each flavour and opens the manifest's launcher activity; the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class AppStartTest {

    /**
     * No Config here, so the application class comes from the manifest.
     */
    @Test
    fun tourApplicationStartsFromTheManifest() = assertStarts(TourApplication::class.java)

    /**
     * Config swaps in the Tulum application, whose onCreate builds its own component.
     */
    @Test
    @Config(application = TulumSmartMansionApplication::class)
    fun tulumApplicationStarts() = assertStarts(TulumSmartMansionApplication::class.java)

    private fun assertStarts(flavour: Class<out SmartMansionApplication>) {
        val application = RuntimeEnvironment.getApplication()
        // An exact class match, so a subclass of the flavour would fail.
        assertEquals(flavour, application.javaClass)

        // Two separate service instances; create runs onCreate on each.
        val first = Robolectric.buildService(ForegroundOnlyLocationService::class.java).create().get()
        val second = Robolectric.buildService(ForegroundOnlyLocationService::class.java).create().get()
        assertNotNull(first.sharedPreferencesManager)
        // The same tracker in both shows it comes from the singleton graph rather than being made
        // per service.
        assertSame(first.tourGeofenceTracker, second.tourGeofenceTracker)

        // The manifest's launcher intent; the !! fails the test if none is declared.
        val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        // The launcher activity must not finish itself right after setup.
        assertFalse(Robolectric.buildActivity(launcher, launch).setup().get().isFinishing)
    }
}
