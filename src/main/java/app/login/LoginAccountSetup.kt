package app.login

import uk.co.alnolia.colleaguehub.authorisation.LoginActivity

class LoginAccountSetup(private val activity: LoginActivity, private val accountCallback: AccountCallback) {
    /**
     * Loads the current MSAL account through the presenter's account manager.
     */
    suspend fun run() {
        // Any outcome of the account load comes through accountCallback, because run returns
        // nothing.
        (activity.presenter as LoginController).msalClient.loadCurrentAccount(activity, accountCallback)
    }
}
