package com.priretra.smartmansions.registration.api.nop

import android.app.Activity
import com.priretra.smartmansions.registration.api.RegistrationApi
import javax.inject.Inject

class NopRegistrationApi @Inject constructor() : RegistrationApi {
  /**
   * No registration screen is available, so nothing is displayed.
   */
  override fun displayRegistrationScreen(activity: Activity, requestCode: Int) {
  }

  /**
   * Evaluate whether a registration feature is enabled
   *
   * @param screenId id of the screen the registration feature belongs to
   * @return always false, no registration feature is available
   */
  override fun isRegistrationFeatureEnabled(screenId: Int): Boolean {
    return false
  }

  /**
   * Evaluate if a splash registration screen should be displayed.
   *
   * @return always false, there is no registration screen
   */
  override fun shouldDisplayRegistrationScreen(): Boolean {
    return false
  }

  /**
   * Get the name of the registered user
   *
   * @return always null, there is no registered user
   */
  override fun getRegisteredUserName(): String? {
    return null
  }

  /**
   * log out the user
   */
  override fun signOut() {
  }

  /**
   * LOG_TAG is declared here but nothing in this class logs with it.
   */
  companion object {
    private const val LOG_TAG = "NopRegistrationApi"
  }
}
