/*
 * Switches the login screen between the login layout and a no-connection view as connectivity
 * changes. When offline, it sets the Compose content to NoConnectionDialog, shows that view, and
 * hides both the login layout and the progress bar. When online, it only swaps the two views back.
 */
package app.login

import android.view.View
import androidx.compose.ui.platform.ComposeView
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity

class NoConnectionUpdater(private val activity: LoginActivity) : suspend (Boolean) -> Unit {
    override suspend fun invoke(isConnected: Boolean) {
        val noConnectionView = activity.findViewById<ComposeView>(R.id.noConnectionView)
        val loginLayout = activity.findViewById<View>(R.id.login_layout)

        if (isConnected) {
            noConnectionView.visibility = View.GONE
            loginLayout.visibility = View.VISIBLE
        } else {
            noConnectionView.setContent {
                NoConnectionDialog(noConnectionView)
            }
            noConnectionView.visibility = View.VISIBLE
            loginLayout.visibility = View.GONE
            activity.findViewById<View>(R.id.progressBarHolder).visibility = View.GONE
        }
    }
}
