/*
 * Signs the user out and only then hides the error view; the view stays visible while signOut
 * runs.
 */
package app.login

import android.view.View
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity

class HideErrorView(private val activity: LoginActivity, private val errorView: View) {
    suspend operator fun invoke() {
            LoginActivity.signOut(activity)
        errorView.visibility = View.GONE
    }
}
