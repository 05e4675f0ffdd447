/*
 * Turns default-network callbacks into atomic updates of the monitor's shared state, each copying
 * the snapshot with only the changed fields.
 */
package app.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.update

class NetworkStateCallback(private val monitor: NetworkMonitor) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) = monitor.state.update { it.copy(isAvailable = true) }

    /**
     * Only this callback changes isBlocked, so it survives onLost.
     */
    override fun onBlockedStatusChanged(network: Network, isBlocked: Boolean) =
        monitor.state.update { it.copy(isBlocked = isBlocked) }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) =
        monitor.state.update { it.copy(networkCapabilities = networkCapabilities) }

    /**
     * Both fields reset, so isConnected stays false until onAvailable and onCapabilitiesChanged
     * arrive again.
     */
    override fun onLost(network: Network) =
        monitor.state.update { it.copy(networkCapabilities = null, isAvailable = false) }

    override fun onUnavailable() =
        monitor.state.update { it.copy(networkCapabilities = null, isAvailable = false) }

}
