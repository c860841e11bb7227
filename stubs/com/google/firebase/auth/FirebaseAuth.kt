// Stand-in for Firebase Auth, a sign-in service that is not served here: it keeps the signed-in
// user in memory, with Firebase's own member names and only the members this app calls.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {

    var currentUser: FirebaseUser? = null
        private set

    /** Creates the user and signs it in, as Firebase does. */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val user = FirebaseUser(email)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

/** An email user, so never anonymous. */
class FirebaseUser(val email: String?) {

    var displayName: String? = null
        private set

    val isAnonymous: Boolean = false

    fun updateProfile(request: UserProfileChangeRequest): Task<Void> {
        displayName = request.displayName
        return Tasks.forResult(null)
    }
}

class AuthResult(val user: FirebaseUser?)

class UserProfileChangeRequest private constructor(val displayName: String?) {

    class Builder {
        private var displayName: String? = null

        fun setDisplayName(displayName: String?) = apply { this.displayName = displayName }

        fun build() = UserProfileChangeRequest(displayName)
    }
}
