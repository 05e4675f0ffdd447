package app.login

import app.session.ScopeSource
import app.token.TokenResultListener
import com.microsoft.identity.client.AcquireTokenSilentParameters

/**
 * If singleAccountApp is null, no request is sent and tokenCallback is never invoked.
 */
class SilentTokenAcquirer(
    private val scopeSource: ScopeSource,
    private val accountManager: AccountManager
) : Easings {

    fun acquireToken(scope: String, resultListener: TokenResultListener, tokenCallback: SilentTokenCallback) {
        val callback = MsalAuthCallback(resultListener, this, tokenCallback)
        val manager = accountManager
        val parameters = AcquireTokenSilentParameters.Builder()
            .forAccount(manager.currentAccount)
            .fromAuthority(manager.authorityUrl)
            .withScopes(mutableListOf(scope))
            .withCallback(callback)
            .build()
        manager.singleAccountApp?.acquireTokenSilentAsync(parameters)
    }
}
