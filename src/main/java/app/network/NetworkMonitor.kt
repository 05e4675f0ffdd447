package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

@RequiresApi(Build.VERSION_CODES.M)
class NetworkMonitor(val context: Context) : ConnectivityObserver {

    val callback = NetworkStateCallback(this)
    val state = MutableStateFlow(
        CurrentNetwork(false, null, false, false)
    )

    /**
     * The graph holds one monitor for the process, so the default-network callback is registered
     * once, here, and every screen reads the same state. A failed registration is recorded and
     * leaves the state disconnected.
     */
    init {
        state.update { it.copy(isListening = true) }
        try {
            context.getSystemService(ConnectivityManager::class.java)!!.registerDefaultNetworkCallback(callback)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * StateFlow skips equal values, so collectors see only connect/disconnect changes. The seed
     * uses the current state rather than false; upstream stops when no subscriber remains.
     */
    override fun stateIn(scope: CoroutineScope) = state.map {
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
