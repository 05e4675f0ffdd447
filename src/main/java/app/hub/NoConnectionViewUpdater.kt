/*
 * Switches the hub activity between its main layout and a Compose not-connected screen, depending
 * on connection state. When connected, it also re-attaches a PersonalisationCallback for the token
 * to the personalisation result.
 */
package app.hub

import android.view.View
import androidx.compose.ui.platform.ComposeView
import app.connection.ui.NotConnectedContent
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.HubActivity

internal class NoConnectionViewUpdater(private val activity: HubActivity, private val token: String) {
    suspend fun update(isConnected: Boolean) {
        val noConnectionView = activity.findViewById<ComposeView>(R.id.noConnectionView)
        val hubLayout = activity.findViewById<View>(R.id.hubLayout)

        if (isConnected) {
            hubLayout.visibility = View.VISIBLE

            noConnectionView.visibility = View.GONE

            // Observes the personalisation result for the activity's lifecycle, but only once the
            // connection is up; the observer of an earlier connection is removed first.
            activity.personalisationViewModel.storePersonalisationResult.removeObservers(activity)
            activity.personalisationViewModel.storePersonalisationResult
                .observe(activity, app.hub.PersonalisationCallback(activity, token))
        } else {
            // The content is set again on each disconnect before the view is shown. The hub layout
            // is then hidden, so only one of the two views is visible.
            noConnectionView.setContent {
                NotConnectedContent()
            }
            noConnectionView.visibility = View.VISIBLE
            hubLayout.visibility = View.GONE
        }
    }
}
