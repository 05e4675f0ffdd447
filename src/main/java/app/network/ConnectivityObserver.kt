/*
 * The caller chooses the scope the returned StateFlow runs in.
 */
package app.network

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * Connectivity as a StateFlow of "connected" (implemented by NetworkMonitor).
 */
interface ConnectivityObserver {
    fun stateIn(scope: CoroutineScope): StateFlow<Boolean>
}
