/*
 * Forwards each connectivity state from the hub activity's network monitor to one
 * NoConnectionViewUpdater. stateIn receives the caller's CoroutineScope.
 */
package app.hub

import app.network.NetworkMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import uk.co.alnolia.colleaguehub.main.HubActivity

internal class NetworkStatusWatcher(private val activity: HubActivity, private val token: String) {

    suspend fun CoroutineScope.watch() {
        val networkMonitor = activity.networkConnectivityObserver as NetworkMonitor
        val updater = NoConnectionViewUpdater(activity, token)

        // catch swallows upstream errors, so collection stops without failing the caller.
        networkMonitor.stateIn(this)
            .onEach { updater.update(it) }
            .catch { }
            .collect()
    }
}
