/*
 * Gives app.network's monitor, observer and current-network types names in this package.
 */
package network

typealias NetworkConnectivityMonitor = app.network.NetworkMonitor
typealias NetworkConnectivityObserver = app.network.ConnectivityObserver
typealias NetworkStatus = app.network.CurrentNetwork
