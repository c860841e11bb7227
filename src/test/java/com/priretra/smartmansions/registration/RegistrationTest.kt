/*
 * Exercises FirebaseRegistration and its RegistrationActivity under Robolectric: opening the
 * screen through displayRegistrationScreen, filling and submitting the form, then checking what
 * the registration state reports about the signed in user. NopRegistrationApi is checked to report
 * every feature off. FirebaseAuth.getInstance is one shared instance, so the After hook signs out
 * to keep one test's user from deciding the next test's results.
 */
package com.priretra.smartmansions.registration

import android.app.Activity
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.priretra.smartmansions.registration.api.nop.NopRegistrationApi
import com.priretra.smartmansions.registration.firebase.FirebaseRegistration
import com.priretra.smartmansions.registration.firebase.RegistrationActivity
import com.zalnenor.smartmansions.android.registration.firebase.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {

    /**
     * Reads the shared FirebaseAuth state, so its answers change as users sign in and out during a
     * test.
     */
    private val registration = FirebaseRegistration(RuntimeEnvironment.getApplication().resources)

    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    /** Opens the registration screen as FirebaseRegistration does, fills it in and taps register. */
    private fun register(name: String, email: String, password: String): Activity {
        // A plain host activity plays the caller that asks for a result.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        registration.displayRegistrationScreen(host, 7)
        // Robolectric records the started intent instead of launching it, so the screen is built
        // from it by hand.
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        assertEquals(RegistrationActivity::class.java.name, started.intent.component!!.className)
        // Building from the captured intent keeps whatever extras FirebaseRegistration put on it.
        val screen = Robolectric.buildActivity(RegistrationActivity::class.java, started.intent).setup().get()
        screen.findViewById<EditText>(R.id.editName).setText(name)
        screen.findViewById<EditText>(R.id.editEmail).setText(email)
        screen.findViewById<EditText>(R.id.editPassword).setText(password)
        screen.findViewById<android.view.View>(R.id.btnRegister).performClick()
        // Lets the queued auth and profile listeners run before the checks.
        ShadowLooper.idleMainLooper()
        // Returned whether or not registration succeeded, so callers check finishing and field
        // errors themselves.
        return screen
    }

    /**
     * One flag per id from 0 to 4, in order, so the first list entry is id 0.
     */
    @Test
    fun answersWhichScreensHaveRegistration() {
        // splash off, demo on, tour off; 3 is any of them; unknown ids are off
        assertEquals(listOf(false, true, false, true, false), (0..4).map(registration::isRegistrationFeatureEnabled))
    }

    @Test
    fun registersThroughTheScreenThenSignsOut() {
        // Nobody is signed in at the start, so the screen is needed.
        assertTrue(registration.shouldDisplayRegistrationScreen())
        val screen = register("Ana", "ana@example.com", "secret")
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // A registered user with a display name no longer needs the screen.
        assertFalse(registration.shouldDisplayRegistrationScreen())
        // The display name set by the screen is what getRegisteredUserName returns.
        assertEquals("Ana", registration.getRegisteredUserName())

        // Signing out clears the current user, so both answers return to their starting values.
        registration.signOut()
        assertTrue(registration.shouldDisplayRegistrationScreen())
        assertNull(registration.getRegisteredUserName())
    }

    @Test
    fun aBlankNameCountsAsMissing() {
        // The screen does not check the name, so two spaces are stored as the display name.
        register("  ", "ana@example.com", "secret")
        assertFalse(registration.shouldDisplayRegistrationScreen())
        // With a blank display name the registered name falls back to the email, and the user
        // still counts as registered.
        assertEquals("ana@example.com", registration.getRegisteredUserName())

        // A user with neither a name nor an email still has to register.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("", "secret").result.user!!
            .updateProfile(UserProfileChangeRequest.Builder().setDisplayName("  ").build())
        // With a blank name and an empty email the user is treated as unregistered.
        assertTrue(registration.shouldDisplayRegistrationScreen())
    }

    @Test
    fun refusesAnEmptyEmailOrPassword() {
        // An empty email stops before any FirebaseAuth call and marks the email field.
        val noEmail = register("Ana", "", "secret")
        assertEquals(noEmail.getString(R.string.registration_field_required), noEmail.findViewById<EditText>(R.id.editEmail).error)
        // A new screen for the second case, built from a new host.
        val noPassword = register("Ana", "ana@example.com", "")
        assertEquals(noPassword.getString(R.string.registration_field_required), noPassword.findViewById<EditText>(R.id.editPassword).error)
        // The screen stays open after a refused submission.
        assertFalse(noPassword.isFinishing)
        // Neither attempt created an account.
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun nopRegistrationHasEverythingOff() {
        // The implementation without a backend needs no resources or auth.
        val nop = NopRegistrationApi()
        // Every screen id from 0 to 3 is off.
        assertFalse((0..3).any(nop::isRegistrationFeatureEnabled))
        assertFalse(nop.shouldDisplayRegistrationScreen())
        assertNull(nop.getRegisteredUserName())
    }
}
