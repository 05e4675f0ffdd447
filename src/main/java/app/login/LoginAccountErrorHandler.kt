package app.login

import uk.co.alnolia.colleaguehub.authorisation.LoginActivity

class LoginAccountErrorHandler(
    private val failure: AccountLoadFailure?,
    private val activity: LoginActivity
) {
    /**
     * Logs account load errors, then signs out through the activity's presenter.
     */
    suspend fun run() {
        // Don't log if the error is due to NoSignedInAccount as this is normal and expected
        if (failure != AccountLoadFailure.NoSignedInAccount) {
            // NoSignedInAccount is the only failure that skips analytics.
            hashMapOf("category" to "user", "action" to "login_activity_load_account_error").run { activity.analyticsService.logEvent("sign_out", this) }
        }
        // Sign-out runs for every failure, including NoSignedInAccount.
        activity.presenter.signOut(activity)
    }
}
