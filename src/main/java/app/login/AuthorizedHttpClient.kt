/*
 * Callers hand over an unsent request and an ApiRequest, whose kind and continuation pick the
 * parser and the receiver; the typealiases are other names for it.
 */
package app.login

import okhttp3.Request

/**
 * Sends a request with a bearer token acquired silently for the scope; the response goes to
 * the callback.
 */
interface AuthorizedHttpClient {
    fun acquireToken(scopes: String, request: Request, callback: ApiRequest)
}

typealias AuthHttpClient = AuthorizedHttpClient
typealias AuthorizedClient = AuthorizedHttpClient
typealias AuthClient = AuthorizedHttpClient
typealias NetworkClient = AuthorizedHttpClient
