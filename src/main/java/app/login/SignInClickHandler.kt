/*
 * Takes the typed username as the login hint and starts signIn on the activity. The activity's
 * presenter must be a LoginController, otherwise the cast throws.
 */
package app.login

import android.widget.AutoCompleteTextView
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity

class SignInClickHandler(private val activity: LoginActivity, private val usernameView: AutoCompleteTextView) {
    suspend operator fun invoke() {
            val presenter = activity.presenter
            val userName = usernameView.text.toString()
            (presenter as LoginController).signIn(activity, activity, userName)
    }
}
