/*
 * Requests an access token silently for the manager's current account and authority, using only
 * the single given scope. The result is delivered to an MsalAuthCallback built from the request,
 * this acquirer and the caller's ApiRequest.
 */
package app.login

import okhttp3.OkHttpClient
import okhttp3.Request
import com.microsoft.identity.client.AcquireTokenSilentParameters

class SilentTokenAcquirer(
    val okHttpClient: OkHttpClient,
    private val accountManager: AccountManager
) : AuthorizedHttpClient {

    override fun acquireToken(scope: String, request: Request, tokenCallback: ApiRequest) {
        val callback = MsalAuthCallback(request, this, tokenCallback)
        val manager = accountManager
        val parameters = AcquireTokenSilentParameters.Builder()
            .forAccount(manager.currentAccount)
            .fromAuthority(manager.authorityUrl)
            .withScopes(mutableListOf(scope))
            .withCallback(callback)
            .build()
        // Without a client application, no request is sent.
        manager.singleAccountApp?.acquireTokenSilentAsync(parameters)
    }
}
