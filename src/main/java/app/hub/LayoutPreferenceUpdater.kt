package app.hub

import app.login.AuthClient
import app.login.ResponseCallback
import config.AppConfig
import http.RequestBuilder
import org.json.JSONObject
import providers.ProviderModule
import kotlin.coroutines.suspendCoroutine

/**
 * Sends the layout preference mutation to the API
 */
class LayoutPreferenceUpdater(
    private val apiClient: AuthClient,
    private val config: AppConfig
) : LayoutPreferenceContract {

    /**
     * The coroutine stays suspended until the callback resumes the continuation.
     */
    override suspend fun updateLayoutPreference(
        displayPreference: String,
        groupByCategory: Boolean,
        isRecentsDefault: Boolean,
    ) = suspendCoroutine<Any?> { continuation ->
        val query = JSONObject().apply {
            // The \$ escapes stop Kotlin string templating, so the literal GraphQL variables reach
            // the server. All three are declared non-null, so each must be sent.
            put(
                "query",
                "mutation upsertLayoutPreference(\$displayPreference: String!, \$groupByCategory:Boolean!, \$isRecentsDefault:Boolean!) { upsertLayoutPreference(displayPreference:\$displayPreference, groupByCategory:\$groupByCategory, isRecentsDefault:\$isRecentsDefault) { isSuccess } }"
            )
            put("variables", JSONObject().apply {
                put("displayPreference", displayPreference)
                put("groupByCategory", groupByCategory)
                put("isRecentsDefault", isRecentsDefault)
            })
        }.toString()

        val mediaType = ea.e_2.d("application/json; charset=utf-8")
        val requestBody = ProviderModule.createRequestBody(query, mediaType)

        val request = RequestBuilder().apply {
            url(config.endpoint)
            method("POST", requestBody)
        }.build()

        // Sending goes through acquireToken with the configured scope rather than straight to the
        // endpoint.
        val callback = ResponseCallback(status = 8, continuation = continuation)

        apiClient.acquireToken(
            scopes = config.scope,
            request = request,
            callback = callback
        )
    }
}
