package com.zalnenor.android.authentication.api

/**
 * Checks a tour's passcode against a backend.
 */
interface TourAuthentication {
    fun authenticateTour(url: String, appKey: String, password: String, authCallback: AuthCallback)

    fun logoutTour()
}
