package com.zalnenor.android.authentication.aws.model

/**
 * The backend's JSON reply: status 200 when the passcode is accepted, else another status and a
 * message.
 */
data class AuthResponse(val status: Int, val message: String?)
