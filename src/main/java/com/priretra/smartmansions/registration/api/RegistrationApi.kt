package com.priretra.smartmansions.registration.api

import android.app.Activity

/**
 * Registration feature, with or without a registration backend.
 */
interface RegistrationApi {
  fun displayRegistrationScreen(activity: Activity, requestCode: Int)

  fun isRegistrationFeatureEnabled(screenId: Int): Boolean

  fun shouldDisplayRegistrationScreen(): Boolean

  fun getRegisteredUserName(): String?

  fun signOut()
}
