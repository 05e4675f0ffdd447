package app.login

import uk.co.alnolia.colleaguehub.authorisation.LoginActivity

class LoginResumeCheck(private val activity: LoginActivity) {
    /**
     * Signs out through the activity's presenter.
     */
    suspend fun run() {
        // Goes through the presenter, unlike the direct activity.signOut used elsewhere.
        activity.presenter.signOut(activity)
    }
}
