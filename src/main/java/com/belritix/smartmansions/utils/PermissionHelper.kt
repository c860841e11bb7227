/*
 * Reports whether the notification and location permissions are held, and counts a permission as
 * held where it does not apply: notifications below API 33, and location when the
 * location_permission resource is false.
 */
package com.belritix.smartmansions.utils

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.belritix.smartmansions.R

class PermissionHelper(private val mContext: Context) {

    fun checkNotificationPermissions(): Boolean {
        return if (isAndroidTSupportedDevice()) {
            ActivityCompat.checkSelfPermission(mContext, POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else true
    }

    fun checkLocationPermissions(): Boolean {
        return if (mContext.resources.getBoolean(R.bool.location_permission)) {
            // The infix or binds tighter than ==, so the two codes are OR-ed bitwise first.
            // Granted is 0 and denied is -1, so 0 or 0 gives 0 (granted) while -1 or 0 gives -1.
            // Both permissions must therefore be granted.
            ActivityCompat.checkSelfPermission(mContext, ACCESS_COARSE_LOCATION) or ActivityCompat.checkSelfPermission(mContext, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        } else true
    }

    private fun isAndroidTSupportedDevice(): Boolean {
        return Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT
    }
}
