package app.network

import android.content.Context
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@RequiresApi(Build.VERSION_CODES.M)
class NetworkMonitor(val context: Context) : ConnectivityObserver {

    val callback = NetworkStateCallback(this)
    val state = MutableStateFlow(
        CurrentNetwork(false, null, false, false)
    )

    /**
     * StateFlow skips equal values, so collectors see only connect/disconnect changes. The seed
     * uses the current state rather than false; upstream stops when no subscriber remains.
     */
    fun stateIn(scope: CoroutineScope) = state.map {
        isConnected(it)
    }.stateIn(
        scope,
        SharingStarted.WhileSubscribed(),
        isConnected(state.value),
    )

    companion object {
        /** True when the network is listened to, available, not blocked and has validated internet access. */
        @JvmStatic
        fun isConnected(network: CurrentNetwork): Boolean =
            network.run {
                // Null capabilities, before the first capabilities event or after a loss, yield
                // false.
                networkCapabilities?.run {
                    // Only the listed transports count; others, such as Bluetooth, read as
                    // disconnected.
                    isListening && isAvailable && !isBlocked &&
                        hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                        (
                            hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                                hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                            )
                } ?: false
            }
    }
}
