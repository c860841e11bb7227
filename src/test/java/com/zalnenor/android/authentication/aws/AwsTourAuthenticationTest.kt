/*
 * Runs AwsTourAuthentication against a local MockWebServer and checks the request it sends and how
 * each kind of reply reaches AuthCallback. The callback may arrive on another thread or through
 * the main looper, so authenticate collects outcomes in a blocking queue and alternates idling the
 * main looper with short polls. Success needs status 200 in the JSON body; a different status, an
 * HTTP error, a bad base URL and a dead server each arrive through onFailure.
 */
package com.zalnenor.android.authentication.aws

import com.zalnenor.android.authentication.api.AuthCallback
import com.zalnenor.android.authentication.aws.model.AuthResponse
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AwsTourAuthenticationTest {

    private val server = MockWebServer()

    /**
     * Exactly one of response or throwable is set, depending on which callback ran.
     */
    private class Outcome(val response: AuthResponse?, val throwable: Throwable?, val message: String?)

    @After
    fun stopServer() = server.shutdown()

    /**
     * Defaults to the server root, so the path that reaches the server is the one the client adds.
     */
    private fun authenticate(url: String = server.url("/").toString()): Outcome {
        val outcomes = LinkedBlockingQueue<Outcome>()
        AwsTourAuthentication().authenticateTour(url, "app-key", "1234", object : AuthCallback {
            override fun onSuccess(authResponse: AuthResponse) {
                outcomes += Outcome(authResponse, null, null)
            }

            override fun onFailure(throwable: Throwable?, message: String?) {
                outcomes += Outcome(null, throwable, message)
            }
        })
        // Up to 1000 rounds of 10 ms polls, about ten seconds of waiting, before failing with no
        // answer.
        repeat(1000) {
            // Work posted to the main looper runs only when it is idled, so a callback delivered
            // there would otherwise never arrive.
            ShadowLooper.idleMainLooper()
            // Returns the first outcome; any later one is ignored.
            outcomes.poll(10, TimeUnit.MILLISECONDS)?.let { return it }
        }
        throw AssertionError("no answer")
    }

    @Test
    fun rightPasscodeSucceeds() {
        // Status 200 in the body is the accepted passcode case.
        server.enqueue(MockResponse().setBody("""{"status":200,"message":"ok"}"""))
        assertEquals(200, authenticate().response!!.status)
        val request = server.takeRequest()
        // The client adds validate-passcode to the base URL: "/" becomes "/validate-passcode".
        assertEquals("/validate-passcode", request.path)
        // The form body is searched for each field name and value instead of being parsed, so only
        // their presence is checked.
        val form = request.body.readUtf8()
        listOf("name=\"login_flag\"", "true", "name=\"app_key\"", "app-key", "name=\"password\"", "1234")
            .forEach { assertTrue(it, form.contains(it)) }
    }

    @Test
    fun failuresReachTheCallback() {
        // A non-200 status in the body comes back as a failure carrying the body's message.
        server.enqueue(MockResponse().setBody("""{"status":401,"message":"wrong passcode"}"""))
        assertEquals("wrong passcode", authenticate().message)

        // HTTP 500 gives the client's fixed message rather than anything from the body.
        server.enqueue(MockResponse().setResponseCode(500))
        assertEquals("failed to verify passcode", authenticate().message)

        // A base URL ending in "/tour", with no trailing slash, produces IllegalArgumentException
        // through onFailure.
        assertTrue(authenticate(server.url("/tour").toString()).throwable is IllegalArgumentException)

        val url = server.url("/").toString()
        // With the server shut down the connection fails, and that error reaches onFailure as the
        // throwable.
        server.shutdown()
        assertNotNull(authenticate(url).throwable)
    }
}
