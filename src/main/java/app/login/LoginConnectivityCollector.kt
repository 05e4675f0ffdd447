package app.login

import app.connection.ui.ConnectivityFlows
import app.flow.FlowWithHandler
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity
import kotlinx.coroutines.CoroutineScope

class LoginConnectivityCollector(private val activity: LoginActivity) {
    /**
     * Collects the activity's connectivity flow, passing each update to [ConnectionStateHandler].
     * Suspends until the flow completes.
     */
    suspend fun collect(scope: CoroutineScope) {
        // ConnectionStateHandler is applied to the raw connectivity flow first.
        // ConnectivityFlowHandler then wraps that result before ConnectionStateCollector receives
        // the updates.
        FlowWithHandler(
            ConnectivityFlows
                .applyHandler(
                    activity
                        .networkConnectivityObserver
                        .isConnected(scope),
                    ConnectionStateHandler(activity),
                ),
            ConnectivityFlowHandler(),
        ).collect(ConnectionStateCollector)
    }
}
