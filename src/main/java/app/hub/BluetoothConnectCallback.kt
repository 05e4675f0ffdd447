/*
 * Receives the result of a JavaScript call made after a Bluetooth device connects, and reacts to
 * it. A quoted success result is only logged. A quoted error result rolls the connection back: the
 * matching device in the controller's paired-device flow is marked as disconnected by the user,
 * the stored last-printer address is cleared and the socket is closed. Any other value is logged
 * as unexpected.
 */
package app.hub

import android.util.Log
import android.webkit.ValueCallback
import bluetooth.PrinterSession
import bluetooth.ColleagueHubBluetoothDevice
import bluetooth.BluetoothViewModelState
import bluetooth.DeviceStateActor
import bluetooth.DeviceState
import kotlinx.coroutines.flow.update
import uk.co.alnolia.colleaguehub.main.WebViewActivity

class BluetoothConnectCallback(val device: ColleagueHubBluetoothDevice,
                               val bluetoothViewModelState: BluetoothViewModelState,
                               val activity: WebViewActivity,
) :
    ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        Log.d("BT", "onDeviceConnected JavaScript callback: $value")
        // The comparison includes the quote characters, so only a JSON-encoded string result
        // matches.
        if (value == "\"success\"") {
            Log.i("BT", "Successfully told Code Control that a device is connected: ${device.address}")
        } else if (value == "\"error\"") {
            Log.e(
                "BT",
                "Failed to tell Code Control that a device is connected. Disconnecting device ${device.address}"
            )
            val address = device.address

            // If the device is still connected in the view model state, disconnect it
            val connectedDevice = bluetoothViewModelState.pairedDevices.find {
                it.currentState == DeviceState.Connected && it.address == address
            }
            if (connectedDevice != null) {
                Log.d("BT", "Device is still connected, disconnecting: $address")
                val bluetoothViewModel = activity.bluetoothViewModel
                val controller: PrinterSession = bluetoothViewModel.bluetoothController
                val devices = controller.pairedDevices
                // The view model state is only used as a check. The controller's own flow is what
                // gets changed, and if that flow no longer holds the address the method returns
                // without touching storage or the socket.
                val existing = devices.value.find { it.address == address } ?: return
                val disconnected = existing.copy(
                    stateActor = DeviceStateActor.User,
                    currentState = DeviceState.Disconnected,
                    caller = "Controller.disconnectFromDevice"
                )
                // The disconnected copy goes first and every other entry with the same address is
                // dropped, so the list keeps one entry per address.
                devices.update { current ->
                    listOf(disconnected) + current.filter { it.address != existing.address }
                }
                controller.storage.putString("BT_last_connected_printer_address", "")
                controller.socket?.close()
                // The reference is cleared after closing so that the closed socket is not left in
                // the controller.
                controller.socket = null
            }
            else {
                return
            }
        } else {
            Log.e("BT", "Unexpected result from onDeviceConnected JavaScript callback: $value")
        }
    }
}
