/*
 * Drives PermissionsActivity under Robolectric through its two permission steps, notification
 * first and then coarse plus fine location, checking which layout is visible, what each button
 * requests and how the activity reacts to the answers. clickAndAnswer plays the part of the system
 * dialog: it records the grants in the shadow application and then delivers the result to the
 * activity. A denial leads either to a rationale dialog, when the package manager says a rationale
 * should be shown, or to a toast that points to settings. Each test gets a new activity, built by
 * the field initializer before the test body runs, so anything a test grants is granted after
 * onCreate.
 */
package com.belritix.smartmansions

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belritix.smartmansions.utils.PermissionHelper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PermissionsActivityTest {

    private val application = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance per test method, so each test gets its own activity; setup
     * takes it through create, start and resume.
     */
    private val activity = Robolectric.buildActivity(PermissionsActivity::class.java).setup().get()

    /**
     * Gives View.VISIBLE, INVISIBLE or GONE for the view with that id in the activity.
     */
    private fun visibility(id: Int) = activity.findViewById<View>(id).visibility

    /** Clicks the button, answers the permission request it made with the grants, and returns the request. */
    private fun clickAndAnswer(button: Int, vararg grants: Int): ShadowActivity.PermissionsRequest {
        // The click makes the activity request permissions; Robolectric records the request
        // instead of showing a system dialog.
        activity.findViewById<View>(button).performClick()
        // The most recent recorded request; if the click requested nothing this is null and the
        // next line fails.
        val request = shadowOf(activity).lastRequestedPermission
        // grants is matched to requestedPermissions by index, so it needs an entry for each
        // permission; for example (GRANTED, DENIED) against (COARSE, FINE) grants only COARSE.
        request.requestedPermissions.filterIndexed { i, _ -> grants[i] == PERMISSION_GRANTED }
            .forEach { shadowOf(application).grantPermissions(it) }
        // Delivered with the request's own code, and only after the grants, so any permission
        // check the activity makes while handling the result already sees them.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants)
        return request
    }

    @Test
    fun walksFromNotificationToLocationAndFinishesOk() {
        // The activity opens on the notification step with the location step hidden.
        assertEquals(View.VISIBLE, visibility(R.id.layoutNotification))
        assertEquals(View.GONE, visibility(R.id.layoutLocation))

        // The notification button requests POST_NOTIFICATIONS alone, and granting it switches to
        // the location step.
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), clickAndAnswer(R.id.btnAllowNotificationPermission, PERMISSION_GRANTED).requestedPermissions)
        assertEquals(View.GONE, visibility(R.id.layoutNotification))
        assertEquals(View.VISIBLE, visibility(R.id.layoutLocation))

        // The location button requests coarse then fine in that order, which the index matching in
        // clickAndAnswer relies on.
        assertArrayEquals(
            arrayOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION),
            clickAndAnswer(R.id.btnNextLocation, PERMISSION_GRANTED, PERMISSION_GRANTED).requestedPermissions
        )
        // Granting both location permissions ends the flow with RESULT_OK.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun locationCountsAsGrantedOnlyWithCoarseAndFine() {
        // PermissionHelper is checked directly against the application's grants, with no activity
        // involved.
        val helper = PermissionHelper(application)
        shadowOf(application).grantPermissions(ACCESS_COARSE_LOCATION)
        // Coarse alone is not enough; checkLocationPermissions needs both coarse and fine.
        assertFalse(helper.checkLocationPermissions())
        shadowOf(application).grantPermissions(ACCESS_FINE_LOCATION)
        assertTrue(helper.checkLocationPermissions())
    }

    @Test
    fun deniedWithRationaleShowsTheDialogWhoseOkAsksAgain() {
        // Makes the rationale check true for notifications, so a denial takes the dialog path
        // instead of the settings toast.
        shadowOf(application.packageManager).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, true)
        val request = clickAndAnswer(R.id.btnAllowNotificationPermission, PERMISSION_DENIED)
        // The last dialog shown; the cast fails if it is not an AppCompat AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(
            activity.getString(R.string.notification_permission_required),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        )
        // OK in the rationale dialog is expected to trigger a new request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the queued main looper work so the click handling and the dismissal finish before
        // the checks.
        ShadowLooper.idleMainLooper()
        // A different request object shows a second request was recorded, and the next line shows
        // it again asks for notifications.
        assertNotSame(request, shadowOf(activity).lastRequestedPermission)
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun approximateLocationWithoutPreciseDoesNotFinish() {
        shadowOf(application).grantPermissions(POST_NOTIFICATIONS)
        // Coarse granted and fine denied, which is approximate location only.
        clickAndAnswer(R.id.btnNextLocation, PERMISSION_GRANTED, PERMISSION_DENIED)
        assertFalse(activity.isFinishing)
        // Approximate location alone gets the same settings toast as a plain denial.
        assertEquals(activity.getString(R.string.goto_settings_enable_permissions), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deniedLocationWithRationaleCancelOnlyClosesTheDialog() {
        shadowOf(application).grantPermissions(POST_NOTIFICATIONS)
        // Only fine location gets a rationale, and that is enough for the dialog to appear when
        // both are denied.
        shadowOf(application.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        val request = clickAndAnswer(R.id.btnNextLocation, PERMISSION_DENIED, PERMISSION_DENIED)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Cancel is expected to close the dialog without asking again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        // The latest request is still the first one, so no new request was made.
        assertSame(request, shadowOf(activity).lastRequestedPermission)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun deniedWithoutRationaleSendsToSettings() {
        // No rationale is set, and Robolectric answers false by default, so the denial goes to the
        // settings toast.
        clickAndAnswer(R.id.btnAllowNotificationPermission, PERMISSION_DENIED)
        assertEquals(activity.getString(R.string.goto_settings_enable_permissions), ShadowToast.getTextOfLatestToast())
        // The activity stays on the notification step after the denial.
        assertEquals(View.VISIBLE, visibility(R.id.layoutNotification))
    }
}
