package com.priretra.smartmansions.registration.firebase

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.util.Log
import com.zalnenor.smartmansions.android.registration.firebase.R
import com.priretra.smartmansions.registration.api.RegistrationApi
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import javax.inject.Inject

/**
 * Registration feature implementation using firebase firebaseAuth.
 */
class FirebaseRegistration @Inject constructor(private val resources: Resources) : RegistrationApi {

  /**
   * Shares the process-wide FirebaseAuth instance, so signOut here affects every other user of it.
   */
  private val firebaseAuth = FirebaseAuth.getInstance()

  /**
   * Unknown screen ids report the feature as disabled rather than failing.
   */
  override fun isRegistrationFeatureEnabled(screenId: Int): Boolean {
    // screen ids: 0 splash, 1 demo, 2 tour, 3 any of them
    return when (screenId) {
      0 -> resources.getBoolean(R.bool.enable_splash_registration)
      1 -> resources.getBoolean(R.bool.enable_demo_registration)
      2 -> resources.getBoolean(R.bool.enable_tour_registration)
      // Id 3 is true if any one of the three screens has registration enabled.
      3 ->
        resources.getBoolean(R.bool.enable_splash_registration) ||
            resources.getBoolean(R.bool.enable_demo_registration) ||
            resources.getBoolean(R.bool.enable_tour_registration)
      else -> false
    }
  }

  /**
   * Returns true when nobody is signed in or the user is anonymous; a signed-in user needs a
   * non-blank display name or a non-blank email to skip registration.
   */
  override fun shouldDisplayRegistrationScreen(): Boolean {
    val currentUser: FirebaseUser? = firebaseAuth.currentUser
    Log.d(LOG_TAG, "shouldDisplayRegistrationScreen with userName=${currentUser?.displayName}")
    return if (currentUser == null) {
      Log.d(LOG_TAG, "shouldDisplayRegistrationScreen with currentUser == null")
      true
    } else if (currentUser.isAnonymous) {
      Log.d(LOG_TAG, "shouldDisplayRegistrationScreen with currentUser.isAnonymous")
      true
    } else {
      val name: String? = currentUser.displayName
      // A non-blank display name ends registration; a name of only spaces counts as missing, as in
      // getRegisteredUserName.
      if (name != null && name.isNotBlank())
        false
      else
        (currentUser.email.isNullOrBlank())
    }
  }

  override fun displayRegistrationScreen(activity: Activity, requestCode: Int) {
    val intent = Intent(activity, RegistrationActivity::class.java)
    activity.startActivityForResult(intent, requestCode)
  }

  override fun getRegisteredUserName(): String? {
    Log.d(LOG_TAG, "getRegisteredUserName with currentUser=${firebaseAuth.currentUser?.displayName}")
    val name = firebaseAuth.currentUser?.displayName
    // Falls back to the email when the display name is null or blank, so the result may still be
    // null.
    return if (name.isNullOrBlank()) firebaseAuth.currentUser?.email else name
  }

  override fun signOut() {
    firebaseAuth.signOut()
  }

  companion object {
    private const val LOG_TAG = "FirebaseRegistration"
  }
}
