/*
 * A suspending wrapper whose only effect is calling the activity's signOut.
 */
package app.login

import uk.co.alnolia.colleaguehub.authorisation.LoginActivity

class LoginStartupCheck(private val activity: LoginActivity) {
    /** Runs [LoginActivity.signOut]. */
    suspend fun run() {
        activity.signOut()
    }
}
