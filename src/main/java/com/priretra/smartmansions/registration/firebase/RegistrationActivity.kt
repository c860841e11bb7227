/*
 * Control runs from the register button to register(), which checks the fields and then chains two
 * FirebaseAuth tasks, account creation and then the profile update. Only when both succeed does
 * the activity set its result and finish.
 */
package com.priretra.smartmansions.registration.firebase

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.zalnenor.smartmansions.android.registration.firebase.R

/**
 * Registers a user by email and password through FirebaseAuth, with the name as display name, and
 * finishes with RESULT_OK once the user is signed in.
 */
class RegistrationActivity : AppCompatActivity() {

  /**
   * Bound in onCreate after setContentView; reading them earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var editName: EditText
  private lateinit var editEmail: EditText
  private lateinit var editPassword: EditText

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_registration)
    editName = findViewById(R.id.editName)
    editEmail = findViewById(R.id.editEmail)
    editPassword = findViewById(R.id.editPassword)
    findViewById<Button>(R.id.btnRegister).setOnClickListener { register() }
  }

  private fun register() {
    // The email is trimmed but the password is taken as typed, so surrounding spaces become part
    // of the password.
    val email = editEmail.text.toString().trim()
    val password = editPassword.text.toString()
    when {
      // The checks run in order, so with both fields empty only the email field is marked.
      email.isEmpty() -> editEmail.error = getString(R.string.registration_field_required)
      password.isEmpty() -> editPassword.error = getString(R.string.registration_field_required)
      else -> FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
        .addOnSuccessListener(this) { authResult ->
          val profile = UserProfileChangeRequest.Builder().setDisplayName(editName.text.toString()).build()
          // The name is set as typed, with no check, so a blank name becomes a blank display name;
          // passing this ties the listener to the activity, which drops it when the activity
          // stops.
          authResult.user!!.updateProfile(profile).addOnSuccessListener(this) {
            // If either task fails, neither this nor finish runs and the screen stays open.
            setResult(RESULT_OK)
            finish()
          }
        }
    }
  }
}
