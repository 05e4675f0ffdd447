/*
 * Fetches the user's recent application ids with a fixed GraphQL query that has no variables. It
 * suspends until a TokenCallback resumes the coroutine with the authorised response, which is
 * returned untyped.
 */
package app.hub

import kotlin.coroutines.suspendCoroutine

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import me.Endpoint
import app.login.AuthorizedClient
import app.login.SilentTokenAcquirer
import app.login.TokenCallback

class RecentApplicationsQuery(
    private val httpClient: AuthorizedClient,
    private val endpoint: Endpoint
) : RecentApplicationsSource {

    override suspend fun fetchRecentApplications(): Any? {
        val request = JSONObject().also {
            it.put("query", "{ personalisation { recentApplications }}")
        }.run {
            // Inside run, this is the JSON object, so toString() serialises the payload
            // {"query":"{ personalisation { recentApplications }}"} rather than the builder.
            Request.Builder()
                .url(endpoint.url)
                .post(
                    toString().toRequestBody(RECENT_APPLICATIONS_REQUEST_PAYLOAD_TYPE.toMediaType())
                )
                .build()
        }

        // The coroutine stays suspended until the callback resumes it. A callback that never
        // resumes leaves this call hanging.
        return suspendCoroutine<Any?> { continuation ->
            (this.httpClient as SilentTokenAcquirer).acquireToken(
                this.endpoint.scope,
                request,
                TokenCallback(6, continuation)
            )
        }
    }

    private companion object {
        private const val RECENT_APPLICATIONS_REQUEST_PAYLOAD_TYPE =
            "application/json;charset=utf-8"
    }
}
