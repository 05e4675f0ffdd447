/*
 * Follows the activity's connectivity state in the given scope and passes each new value to
 * NoConnectionUpdater. It suspends until the scope is cancelled. catch swallows upstream errors,
 * which ends collection quietly.
 */
package app.hub

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import app.network.NetworkMonitor
import uk.co.alnolia.colleaguehub.main.WebViewActivity

class ConnectivityWatcher(
    private val activity: WebViewActivity
) {

    // Collects the connectivity changes of the activity within the given scope
    suspend operator fun invoke(scope: CoroutineScope) {
        // This cast throws ClassCastException if the observer is not a NetworkMonitor.
        val statusFlow = (activity.networkConnectivityObserver as NetworkMonitor).stateIn(scope).onEach(
            NoConnectionUpdater(activity)
        )
        statusFlow.catch { }.collect()
    }
}
