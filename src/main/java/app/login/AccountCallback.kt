/*
 * Subclasses implement all three handlers; AccountManager.loadCurrentAccount reports through them
 * instead of returning a value.
 */
package app.login

import com.microsoft.identity.client.exception.MsalException

/**
 * Receives the result of loading the signed-in MSAL account: loaded, MSAL error, or failure with
 * its reason (null when the client could not be created).
 */
abstract class AccountCallback {
    abstract fun onAccountLoaded()
    abstract fun onException(exception: MsalException)
    abstract fun onFailure(failure: AccountLoadFailure?)
}
