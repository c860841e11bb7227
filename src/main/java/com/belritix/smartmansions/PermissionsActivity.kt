/*
 * Walks the user through granting the notification permission and then the location permission,
 * one layout at a time. Each onResume asks PermissionHelper which permission is still missing and
 * shows that permission's layout. The buttons start the system request, and
 * onRequestPermissionsResult either moves on to the location step or ends the activity with
 * RESULT_OK. A denial leads to a dialog that can ask again, or to a toast pointing at settings
 * when the system will not show the prompt again. initUi must run before initListener and before
 * any check, because the views are lateinit.
 */
package com.belritix.smartmansions

import android.Manifest.permission
import android.content.Intent
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.belritix.smartmansions.utils.PermissionHelper

class PermissionsActivity : AppCompatActivity() {

    private lateinit var btnAllowNotificationPermission: Button
    private lateinit var btnNextLocation: Button
    private lateinit var layoutLocation: View
    private lateinit var layoutNotificationPermission: View

    private lateinit var permissionHelper: PermissionHelper

    companion object {
        /**
         * The request codes tell onRequestPermissionsResult which of the two requests a result
         * belongs to.
         */
        private const val REQUEST_CODE_NOTIFICATION = 101
        private const val REQUEST_CODE_LOCATION = 102
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permissions)
        initUi()
        initPermissionHelper()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // Checking here, not only in onCreate, picks up permissions the user changed in system
        // settings while away.
        checkForPermissions()
    }

    private fun initPermissionHelper() {
        permissionHelper = PermissionHelper(applicationContext)
    }

    private fun checkForPermissions() {
        // Notification is checked first, so the location layout appears only once notification
        // passes; when both pass, no branch matches and both layouts keep their current
        // visibility.
        when {
            !permissionHelper.checkNotificationPermissions() -> {
                layoutNotificationPermission.visibility = View.VISIBLE
                layoutLocation.visibility = View.GONE
            }
            !permissionHelper.checkLocationPermissions() -> {
                layoutLocation.visibility = View.VISIBLE
                layoutNotificationPermission.visibility = View.GONE
            }
        }
    }

    private fun initListener() {
        btnNextLocation.setOnClickListener { requestLocationPermissions() }
        btnAllowNotificationPermission.setOnClickListener { requestNotificationPermissions() }
    }

    private fun initUi() {
        layoutNotificationPermission = findViewById(R.id.layoutNotification)
        layoutLocation = findViewById(R.id.layoutLocation)
        btnNextLocation = findViewById(R.id.btnNextLocation)
        btnAllowNotificationPermission = findViewById(R.id.btnAllowNotificationPermission)
    }

    private fun requestNotificationPermissions() {
        // Below API 33 there is no runtime notification permission, so the button does nothing
        // there; PermissionHelper already counts such devices as granted.
        if (isAndroidTSupportedDevice()) {
            requestPermissions(arrayOf(permission.POST_NOTIFICATIONS), REQUEST_CODE_NOTIFICATION)
        }
    }

    private fun requestLocationPermissions() {
        // Runtime permissions start at API 23; below that the request is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(arrayOf(permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION), REQUEST_CODE_LOCATION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CODE_NOTIFICATION -> {
                // Only POST_NOTIFICATIONS was requested, so the first result is the only one read;
                // an empty array changes nothing.
                if (grantResults.isNotEmpty()) {
                    when (grantResults[0]) {
                        PackageManager.PERMISSION_GRANTED -> {
                            // The location_permission resource decides whether a location step
                            // follows; when it is false, granting notifications ends the flow.
                            if (resources.getBoolean(R.bool.location_permission)) {
                                layoutNotificationPermission.visibility = View.GONE
                                layoutLocation.visibility = View.VISIBLE
                            } else {
                                setResult(RESULT_OK, Intent())
                                finish()
                            }
                        }
                        PackageManager.PERMISSION_DENIED -> {
                            // After a denial, shouldShowRequestPermissionRationale is true only
                            // while the system will still prompt; when it is false, asking again
                            // would show nothing, so the user is sent to settings instead.
                            if (isAndroidTSupportedDevice() && ActivityCompat.shouldShowRequestPermissionRationale(this, permission.POST_NOTIFICATIONS)) {
                                showDialogOK(resources.getString(R.string.notification_permission_required)) { _, which ->
                                    when (which) {
                                        DialogInterface.BUTTON_POSITIVE -> {
                                            requestNotificationPermissions()
                                        }
                                    }
                                }
                            } else {
                                Toast.makeText(this, resources.getString(R.string.goto_settings_enable_permissions), Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
            }
            // PERMISSION_DENIED (-1) is below PERMISSION_GRANTED (0), so the smallest result is
            // granted only when coarse and fine both are; an empty array leaves the screen unchanged.
            REQUEST_CODE_LOCATION -> if (grantResults.isNotEmpty()) {
                when (grantResults.min()) {
                    PackageManager.PERMISSION_GRANTED -> {
                        setResult(RESULT_OK, Intent())
                        finish()
                    }
                    PackageManager.PERMISSION_DENIED -> {
                        // The dialog appears if either location permission can still be asked for
                        // with an explanation.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.ACCESS_COARSE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this, permission.ACCESS_FINE_LOCATION)) {
                            showDialogOK(resources.getString(R.string.location_permission_required)) { _, which ->
                                when (which) {
                                    DialogInterface.BUTTON_POSITIVE -> {
                                        requestLocationPermissions()
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(this, resources.getString(R.string.goto_settings_enable_permissions), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
    }

    private fun isAndroidTSupportedDevice(): Boolean {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU) onward.
        return Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT
    }

    private fun showDialogOK(message: String, okListener: DialogInterface.OnClickListener) {
        // One listener serves both buttons; callers act only on BUTTON_POSITIVE, so Cancel just
        // closes the dialog.
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(resources.getString(R.string.permission_dialog_ok), okListener)
            .setNegativeButton(resources.getString(R.string.permission_dialog_cancel), okListener)
            .create()
            .show()
    }
}
