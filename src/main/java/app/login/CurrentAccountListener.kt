/*
 * Adapts MSAL's current-account callback to AccountCallback, updating the manager's cached account
 * before each callback. A loaded account is stored and reported as loaded, and a null one becomes
 * NoSignedInAccount. An account change clears the cache and reports AccountChanged. An error
 * clears the cache, goes to the crash reporter and is passed on.
 */
package app.login

import app.crash.CrashReporter
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.exception.MsalException

internal class CurrentAccountListener(
    private val manager: MsalAccountManager,
    private val callback: AccountCallback
): ISingleAccountPublicClientApplication.CurrentAccountCallback {
    override fun onAccountChanged(
        priorAccount: IAccount?,
        currentAccount: IAccount?
    ) {
        manager.currentAccount = null
        callback.onFailure(AccountLoadFailure.AccountChanged)
    }

    override fun onAccountLoaded(activeAccount: IAccount?) {
        manager.currentAccount = activeAccount
        activeAccount?.run {
            callback.onAccountLoaded()
        } ?: callback.onFailure(AccountLoadFailure.NoSignedInAccount)
    }

    override fun onError(exception: MsalException) {
        manager.currentAccount = null
        CrashReporter.getInstance().recordException(exception)
        callback.onException(exception)
    }

}
