package app.hub

import bluetooth.PrinterSession
import kotlinx.coroutines.flow.update
import uk.co.alnolia.colleaguehub.main.WebViewActivity

/**
 * Bluetooth JS bridge: marks the printer session as ready
 */
internal class BluetoothReadyWaiter(private val activity: WebViewActivity) {
    /**
     * Throws ClassCastException if the controller is not a PrinterSession. A MutableStateFlow does
     * not re-emit an equal value, so repeated ready calls notify collectors only once.
     */
    suspend fun run() {
        (activity.bluetoothViewModel.bluetoothController as PrinterSession)
            .readyState.update { true }
    }
}
