/*
 * Checks a tour password against a remote endpoint. authenticateTour wraps a fixed login flag, the
 * app key and the password as plain-text parts, builds a client for the given url and enqueues the
 * call. The result reaches the AuthCallback later through onSuccess or onFailure. logoutTour does
 * nothing.
 */
package com.zalnenor.android.authentication.aws

import android.util.Log
import com.zalnenor.android.authentication.api.AuthCallback
import com.zalnenor.android.authentication.api.TourAuthentication
import com.zalnenor.android.authentication.aws.model.AuthResponse
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AwsTourAuthentication : TourAuthentication {
    override fun authenticateTour(
        url: String,
        appKey: String,
        password: String,
        authCallback: AuthCallback
    ) {
        try {
            val loginFlag: RequestBody = "true".toRequestBody("text/plain".toMediaTypeOrNull())
            val appKeyBody: RequestBody =
                appKey.toRequestBody("text/plain".toMediaTypeOrNull())
            val passcodeBody: RequestBody =
                password.toRequestBody("text/plain".toMediaTypeOrNull())

            // A new Retrofit is built on every call, but all of them share the OkHttp client held
            // by RetrofitFactory.
            val retrofit = RetrofitFactory.retrofit(url)
            val api = retrofit.create(AwsAuthApi::class.java)

            api.authenticateTourPassword(loginFlag, appKeyBody, passcodeBody)
                .enqueue(object : Callback<AuthResponse> {
                    override fun onResponse(
                        call: Call<AuthResponse>,
                        response: Response<AuthResponse>
                    ) {
                        Log.d(LOG_TAG, "onResponse  $response")
                        Log.d(LOG_TAG, "onResponse details ${response.body()}")
                        try {
                            // For non-2xx responses Retrofit leaves body() null, so the !! throws
                            // and the catch below reports the generic message instead of the
                            // server's.
                            val authResponse = response.body()!!

                            // Both the HTTP code and the status field in the body must agree. For
                            // example, HTTP 200 with a body status of 401 goes to onFailure with
                            // the body's message.
                            if (response.isSuccessful && authResponse.status == 200) {
                                authCallback.onSuccess(authResponse)
                            } else {
                                authCallback.onFailure(null, authResponse.message)
                            }

                        } catch (ex: Exception) {
                            authCallback.onFailure(null, "failed to verify passcode")
                        }
                    }

                    // Network errors and failures to convert the body arrive here instead of
                    // onResponse.
                    override fun onFailure(call: Call<AuthResponse>, throwable: Throwable) {
                        Log.d(LOG_TAG, "onFailure $throwable")
                        // The message is handed on as it is, null when the throwable has none.
                        authCallback.onFailure(throwable, throwable.message)
                    }
                })
        } catch (e: Exception) {
            // Setup errors land here, such as a base url that Retrofit rejects. No request is sent
            // in that case.
            Log.d(LOG_TAG, "Exception while encryption ${e.localizedMessage}")
            // Same as above: the message may be null.
            authCallback.onFailure(e, e.message)
        }
    }

    override fun logoutTour() {
        // do nothing
    }

    companion object {
        private const val LOG_TAG = "AwsTourAuthentication"
    }
}
