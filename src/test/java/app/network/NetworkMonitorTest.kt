/*
 * Checks that NetworkMonitor.isConnected accepts a CurrentNetwork only when all four of its inputs
 * line up, and that a freshly built monitor registers its own callback with ConnectivityManager
 * and reflects that callback's events in its state. Robolectric shadows provide the
 * ConnectivityManager and build the NetworkCapabilities objects. The event test drives the
 * callback by hand in a fixed order: available, then capabilities changed, then lost. It reads
 * state.value after each step that matters.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkMonitorTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Every instance carries NET_CAPABILITY_INTERNET plus one transport; passing validated = false
     * leaves out NET_CAPABILITY_VALIDATED, so a case can differ from a passing one in that respect
     * alone.
     */
    private fun capabilities(transport: Int, validated: Boolean = true) = ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addTransportType(transport)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        if (validated) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    @Test
    fun connectedOnlyWhenListeningAvailableUnblockedAndValidated() {
        val wifi = capabilities(NetworkCapabilities.TRANSPORT_WIFI)
        // Wifi and cellular both pass; each false case below changes one thing from the passing
        // wifi case: the first flag off, the third flag off, the fourth flag on, null
        // capabilities, an unvalidated network, or a bluetooth transport.
        assertTrue(NetworkMonitor.isConnected(CurrentNetwork(true, wifi, true, false)))
        assertTrue(NetworkMonitor.isConnected(CurrentNetwork(true, capabilities(NetworkCapabilities.TRANSPORT_CELLULAR), true, false)))
        assertFalse(NetworkMonitor.isConnected(CurrentNetwork(false, wifi, true, false)))
        assertFalse(NetworkMonitor.isConnected(CurrentNetwork(true, wifi, false, false)))
        assertFalse(NetworkMonitor.isConnected(CurrentNetwork(true, wifi, true, true)))
        assertFalse(NetworkMonitor.isConnected(CurrentNetwork(true, null, true, false)))
        assertFalse(NetworkMonitor.isConnected(CurrentNetwork(true, capabilities(NetworkCapabilities.TRANSPORT_WIFI, false), true, false)))
        assertFalse(NetworkMonitor.isConnected(CurrentNetwork(true, capabilities(NetworkCapabilities.TRANSPORT_BLUETOOTH), true, false)))
    }

    @Test
    fun registersItsCallbackWhenBuiltAndFollowsItsEvents() {
        val monitor = NetworkMonitor(context)
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
        // Comparing against a one-element set proves that building the monitor registers exactly
        // its own callback and nothing else.
        assertEquals(setOf(monitor.callback), shadowOf(connectivityManager).networkCallbacks)

        val network = ShadowNetwork.newInstance(1)
        // Both events are needed before isConnected holds: onAvailable alone supplies no
        // capabilities, and the wifi capabilities arrive in the second call.
        monitor.callback.onAvailable(network)
        monitor.callback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_WIFI))
        assertTrue(NetworkMonitor.isConnected(monitor.state.value))
        monitor.callback.onLost(network)
        // After onLost the same state reads as disconnected, so losing the network undoes what the
        // two earlier events set.
        assertFalse(NetworkMonitor.isConnected(monitor.state.value))
    }
}
