/*
 * Reconnects to the last used Bluetooth printer when the activity has saved its address and
 * connection time. It acts only on a paired device with that address whose state was set by the
 * controller. The saved time must also be less than 30 minutes old but more than 5 seconds old.
 * The connection runs on the IO dispatcher and its result or error goes to the bluetooth view
 * model in that model's scope. If setting this up throws, the saved address and time are cleared,
 * the exception is recorded and a failure event is logged.
 */
package app.hub

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import bluetooth.PrinterSession
import bluetooth.BluetoothViewModelState
import bluetooth.DeviceState
import bluetooth.DeviceStateActor

import com.google.firebase.crashlytics.FirebaseCrashlytics

import uk.co.alnolia.colleaguehub.main.WebViewActivity

internal class PrinterReconnectTask(
    private val activity: WebViewActivity,
    private val deviceState: BluetoothViewModelState,
) {
    fun reconnect() {
        val printerAddress = activity.sharedPreferenceService
            .getString("BT_last_connected_printer_address")

        if (printerAddress.isEmpty()) return

        val printerTimestamp = activity.sharedPreferenceService
            .getString("BT_last_connected_printer_timestamp")
        val lastConnectedPrinterAddress = activity.sharedPreferenceService
            .getString("BT_last_connected_printer_address")

        // Skips a device whose state was reported by the ACL-disconnected receiver.
        val lastConnectedPrinterToDisconnect = deviceState.pairedDevices.find {
            (it.address == lastConnectedPrinterAddress &&
                    it.stateActor == DeviceStateActor.Controller &&
                    it.currentState == DeviceState.Paired &&
                    it.caller != "BluetoothConnectionStateReceiver.ACTION_ACL_DISCONNECTED")
        }

        if (printerTimestamp.isEmpty()) return

        // Example: a time saved 10 minutes ago is 600000 ms old, below 1800000 and above 5000, so
        // it reconnects; one saved 2 seconds ago is skipped as too fresh.
        val withinReconnectTimeframe = System.currentTimeMillis() - printerTimestamp.toLong() < 30 * 60 * 1000
        val withinInitialConnectTimeframe = System.currentTimeMillis() - printerTimestamp.toLong() < 5 * 1000

        if (lastConnectedPrinterToDisconnect != null && withinReconnectTimeframe && !withinInitialConnectTimeframe) {
            try {
                val bluetoothViewModel = activity.bluetoothViewModel
                val address = lastConnectedPrinterToDisconnect.address
                bluetoothViewModel.updateErrorMessage(null)
                val connector: PrinterSession = bluetoothViewModel.bluetoothController
                connector.bluetoothAdapter?.cancelDiscovery()

                // Connect off the main thread and collect the results in the view model's scope
                flow { emit(connector.connect(address)) }
                    .flowOn(Dispatchers.IO)
                    .onEach { bluetoothViewModel.onConnectionResult(it) }
                    .catch { bluetoothViewModel.onConnectionError(it) }
                    .launchIn(bluetoothViewModel.viewModelScope)

                // Saving the time right after launch means a repeat call within 5 seconds is
                // skipped by the initial-connect check.
                activity.sharedPreferenceService.putString(
                    "BT_last_connected_printer_timestamp",
                    System.currentTimeMillis().toString()
                )
            } catch (e: Exception) {
                // With both values cleared, later calls return at the empty-address check.
                activity.sharedPreferenceService.putString(
                    "BT_last_connected_printer_address",
                    ""
                )

                activity.sharedPreferenceService.putString(
                    "BT_last_connected_printer_timestamp",
                    ""
                )

                FirebaseCrashlytics.getInstance().recordException(e)

                activity.analyticsService.logEvent(
                    "bluetooth_printer_reconnect_failure"
                )
            }
        }
    }
}
