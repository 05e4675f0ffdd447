/*
 * Fetches the colleague record with an authorised GET to the configured URL under the configured
 * scope, turning the callback-based client into a suspend call.
 */
package app.login

import app.colleague.ColleagueRecord
import app.config.EndpointConfig
import okhttp3.Request
import kotlin.coroutines.suspendCoroutine

/**
 * Reads the colleague record from the user context service (response kind 0).
 */
class UserContextClient(
    val client: AuthorizedHttpClient,
    val config: EndpointConfig,
) : UserFetcher {
    override suspend fun fetchUser(): ColleagueRecord {
        // A new request is built on every call, so nothing is cached between fetches.
        val request = Request.Builder().url(config.url).get().build()
        // Suspends until ApiResponseCallback resumes with the record or the failure.
        return suspendCoroutine { continuation ->
            client.acquireToken(config.scope, request, ApiRequest(0, continuation))
        }
    }
}
