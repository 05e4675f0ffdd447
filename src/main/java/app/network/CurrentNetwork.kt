/*
 * Immutable snapshot of default-network callback state; NetworkMonitor derives connectivity from
 * it.
 */
package app.network

import android.net.NetworkCapabilities

data class CurrentNetwork(
    val isListening: Boolean,
    val networkCapabilities: NetworkCapabilities?,
    val isAvailable: Boolean,
    val isBlocked: Boolean,
)
