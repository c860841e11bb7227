/*
 * Receives the outcome of a tour passcode check: the parsed reply, or a failure with an optional
 * cause and message.
 */
package com.zalnenor.android.authentication.api

import com.zalnenor.android.authentication.aws.model.AuthResponse

interface AuthCallback {
    fun onSuccess(authResponse: AuthResponse)

    fun onFailure(throwable: Throwable?, message: String?)
}
