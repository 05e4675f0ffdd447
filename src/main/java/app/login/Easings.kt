package app.login

import okhttp3.Request

/**
 * Sends a request with a bearer token acquired silently for the scope; the response goes to
 * the callback.
 */
interface Easings {
    fun acquireToken(scopes: String, request: Request, callback: ApiRequest)
}

typealias AuthHttpClient = Easings
typealias AuthorizedClient = Easings
typealias AuthorizedHttpClient = Easings
typealias AuthClient = Easings
typealias NetworkClient = Easings
