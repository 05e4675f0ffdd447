/*
 * Fetches the user's personalisation by POSTing a GraphQL query for layout preferences and store
 * code to the configured endpoint. The authorised client first acquires a token for the endpoint's
 * scope and then sends the request. The coroutine stays suspended until ContinuationCallback
 * resumes it with a result or an error.
 */
package app.hub

import kotlin.coroutines.suspendCoroutine

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import app.login.AuthorizedHttpClient
import app.login.ContinuationCallback
import app.config.EndpointConfig

internal class PersonalisationRemoteSource(private val apiClient: AuthorizedHttpClient,
                                           private val endpointConfig: EndpointConfig) : PersonalisationSource {
    override suspend fun fetchPersonalisation(): Personalisation {
        val query = JSONObject().apply {
            put("query",
                    "{ personalisation { layout { displayPreference, groupByCategory, isRecentsDefault } store { code } } }")
        }

        return suspendCoroutine { continuation ->
            val request = Request.Builder()
                    .url(endpointConfig.url)
                    .method("POST", query.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                    .build()

            apiClient.acquireToken(endpointConfig.scope,
                    request,
                    ContinuationCallback(5, continuation))
        }
    }
}
