package app.hub

import kotlinx.coroutines.CoroutineScope
import app.login.ConnectivityFlowStep
import app.login.ResultCollector
import auth.flow.j_2
import app.connection.ui.hf
import app.network.NetworkMonitor
import uk.co.alnolia.colleaguehub.main.WebViewActivity

class ConnectivityWatcher(
    private val activity: WebViewActivity
) {

    // Collects the connectivity changes of the activity within the given scope
    suspend operator fun invoke(scope: CoroutineScope) {
        // The observer must be a NetworkMonitor; any other type makes this cast throw
        // ClassCastException before collection starts.
        val statusFlow = hf.k(
            (activity.networkConnectivityObserver as NetworkMonitor).observe(scope),
            ConnectivityStatusHandler(activity, null)
        )
        j_2(statusFlow, ConnectivityFlowStep(2, null)).c(ResultCollector)
    }
}
