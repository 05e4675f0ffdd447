/*
 * Sends the user's recent application ids as a GraphQL mutation to the endpoint. It suspends until
 * a TokenCallback resumes the coroutine with the authorised response, which is returned untyped.
 */
package app.hub

import kotlin.coroutines.suspendCoroutine

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

import me.Endpoint
import app.login.AuthorizedClient
import app.login.SilentTokenAcquirer
import app.login.TokenCallback

class RecentApplicationsMutation(
    private val httpClient: AuthorizedClient,
    private val endpoint: Endpoint
) : RecentApplicationsSink {

    override suspend fun upsertRecentApplications2(recentApplications: Array<String>): Any? {
        // The body has two fields. For example, arrayOf("a","b") becomes {"query":"mutation
        // ...","variables":{"recentApplications":["a","b"]}}.
        val request = JSONObject().also { jsonObject ->
            with(jsonObject) {
                put(
                    "query",
                    "mutation upsertRecentApplications(\$recentApplications: [String!]!) { upsertRecentApplications(recentApplications:\$recentApplications) { isSuccess } }"
                )

                put("variables", JSONObject().also { variables ->
                    with(variables) {
                        // An empty array is still sent as []. That satisfies the [String!]! list
                        // type, and the server then receives no ids.
                        put("recentApplications", JSONArray(recentApplications))
                    }
                })
            }
        }.let {
            // Here it is the finished JSON object. Its toString() serialisation becomes the POST
            // body.
            Request.Builder()
                .url(endpoint.url)
                .post(
                    it.toString().toRequestBody(RECENT_APPLICATIONS_REQUEST_PAYLOAD_TYPE.toMediaType())
                )
                .build()
        }

        // The request is only handed to acquireToken, so the call sends nothing until that method
        // runs it.
        return suspendCoroutine<Any?> { continuation ->
            (this.httpClient as SilentTokenAcquirer).acquireToken(
                endpoint.scope,
                request,
                TokenCallback(7, continuation)
            )
        }
    }

    private companion object {
        private const val RECENT_APPLICATIONS_REQUEST_PAYLOAD_TYPE =
            "application/json; charset=utf-8"
    }
}
