/*
 * Saves the user's layout settings to the API as a GraphQL mutation and suspends until a response
 * comes back. The call builds a JSON body holding the query text and its three variables and wraps
 * it in a POST request to the configured URL. It then passes the request, the configured scope and
 * a ResponseCallback to the auth client's acquireToken, and the coroutine resumes only when that
 * callback resumes the continuation.
 */
package app.hub

import app.login.AuthClient
import app.login.ResponseCallback
import app.config.EndpointConfig
import http.RequestBuilder
import org.json.JSONObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import kotlin.coroutines.suspendCoroutine

/**
 * Sends the layout preference mutation to the API
 */
class LayoutPreferenceUpdater(
    private val apiClient: AuthClient,
    private val config: EndpointConfig
) : LayoutPreferenceContract {

    override suspend fun updateLayoutPreference(
        displayPreference: String,
        groupByCategory: Boolean,
        isRecentsDefault: Boolean,
    ) = suspendCoroutine<Any?> { continuation ->
        val query = JSONObject().apply {
            put(
                "query",
                "mutation upsertLayoutPreference(\$displayPreference: String!, \$groupByCategory:Boolean!, \$isRecentsDefault:Boolean!) { upsertLayoutPreference(displayPreference:\$displayPreference, groupByCategory:\$groupByCategory, isRecentsDefault:\$isRecentsDefault) { isSuccess } }"
            )
            // The variable names and types must match the query's declared String! and Boolean!
            // parameters, all of which are required.
            put("variables", JSONObject().apply {
                put("displayPreference", displayPreference)
                put("groupByCategory", groupByCategory)
                put("isRecentsDefault", isRecentsDefault)
            })
        }.toString()

        // The charset is declared so the JSON text is sent as UTF-8 bytes.
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val requestBody = query.toRequestBody(mediaType)

        val request = RequestBuilder().apply {
            url(config.url)
            method("POST", requestBody)
        }.build()

        val callback = ResponseCallback(kind = 8, continuation = continuation)

        apiClient.acquireToken(
            scopes = config.scope,
            request = request,
            callback = callback
        )
    }
}
