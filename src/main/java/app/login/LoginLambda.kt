/*
 * Runs one of three LoginActivity actions, chosen by an integer. 0 creates the notification
 * channel, 1 launches the resume check, and any other value launches the redirect check. Both
 * checks run in the activity's lifecycle scope.
 */
package app.login

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity

class LoginLambda(private val activity: LoginActivity, private val action: Int) : () -> Unit {

    override fun invoke() {
        when (action) {
            0 -> activity.createNotificationChannel()

            1 -> activity.lifecycleScope.launch {
                LoginResumeCheck(activity).run()
            }

            else -> activity.lifecycleScope.launch {
                LoginRedirectCheck(activity).run()
            }
        }
    }
}

typealias LoginErrorAction = LoginLambda
