/*
 * Declares one Retrofit endpoint that posts a login flag, app key and password as multipart parts
 * and returns an AuthResponse call.
 */
package com.zalnenor.android.authentication.aws

import com.zalnenor.android.authentication.aws.model.AuthResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface AwsAuthApi {

    /**
     * The path has no leading slash, so Retrofit resolves it relative to the base URL's path.
     */
    @Multipart
    @POST("validate-passcode")
    fun authenticateTourPassword(
        @Part("login_flag") loginFlag: RequestBody,
        @Part("app_key") appKey: RequestBody,
        @Part("password") passcode: RequestBody
    ): Call<AuthResponse>
}
