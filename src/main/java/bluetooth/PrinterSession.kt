/*
 * Registers for link connect and disconnect broadcasts as soon as it is built, lists bonded
 * devices on request and opens a socket to a chosen printer. The screen reads its results from
 * state and shared flows. markDevice rewrites the matching entry of pairedDevices whenever a link
 * comes up or goes down.
 */
package bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import app.hub.PermissionRequestService
import app.hub.SecureStorage
import callbacks.DeviceConnectionListener
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import uk.co.alnolia.colleaguehub.R
import java.io.IOException
import java.util.UUID

/**
 * The Bluetooth printer controller: the adapter, the paired printers, the RFCOMM socket to the
 * connected one and the flows the Bluetooth screen shows.
 */
class PrinterSession(
    private val context: Context,
    val permissionRequestService: PermissionRequestService,
    val storage: SecureStorage,
) {
    val bluetoothAdapter: BluetoothAdapter? = context.getSystemService(BluetoothManager::class.java)?.adapter
    /**
     * Null means there is no adapter, not that Bluetooth is off.
     */
    val isBluetoothEnabled = MutableStateFlow(bluetoothAdapter?.isEnabled)
    val pairedDevices = MutableStateFlow<List<ColleagueHubBluetoothDevice>>(listOf())
    // Nothing in the app starts discovery, so no scanned device is ever added.
    val scannedDevices = MutableStateFlow<List<ColleagueHubBluetoothDevice>>(listOf())
    /**
     * Neither flow replays, so values emitted while nothing collects are lost; the spare slot lets
     * tryEmit succeed while a collector is one value behind.
     */
    val connectionState = MutableSharedFlow<ConnectionEvent>(extraBufferCapacity = 1)
    val messages = MutableSharedFlow<String?>(extraBufferCapacity = 1)
    // Set by the web app (sendReadyMessage) when it is ready to print.
    val readyState = MutableStateFlow(false)
    // Whether a paired device is connected, from the ACL broadcasts.
    val state = MutableStateFlow(false)
    /**
     * Assigned before the connect attempt, so while connect blocks it holds a socket that is not
     * yet connected.
     */
    @JvmField var socket: BluetoothSocket? = null
    /**
     * Computed on each read: a new PrinterConnection around the current socket, or null when none
     * is set.
     */
    val dataTransferService: PrinterConnection? get() = socket?.let { PrinterConnection(it) }

    init {
        val filter = IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        // Registered as not exported, so other apps cannot send it these broadcasts.
        ContextCompat.registerReceiver(
            context,
            AclConnectionReceiver(DeviceConnectionListener { connected, device ->
                onAclChanged(connected as Boolean, device as BluetoothDevice)
            }),
            filter,
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }

    /**
     * Reads the adapter's state and its paired devices (needs BLUETOOTH_CONNECT).
     */
    fun updatePairedDevices() {
        isBluetoothEnabled.value = bluetoothAdapter?.isEnabled
        // The list is rebuilt from scratch, so devices marked Connected earlier go back to Paired;
        // orEmpty covers a missing adapter.
        pairedDevices.value = bluetoothAdapter?.bondedDevices.orEmpty().map {
            ColleagueHubBluetoothDevice(
                it.name, it.address, it.bluetoothClass?.deviceClass,
                DeviceStateActor.Controller, DeviceState.Paired, null,
            )
        }
    }

    /**
     * Opens an RFCOMM socket to the device with the serial port profile and waits for it to
     * connect. A connected printer is stored as the last one; a failed connect closes the socket.
     */
    fun connect(address: String): ConnectionEvent {
        // Needs an adapter, or the !! throws; getRemoteDevice also throws IllegalArgumentException
        // for a malformed address.
        val newSocket = bluetoothAdapter!!.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID)
        socket = newSocket
        return try {
            // Blocks until the link is made or fails, so this must run off the main thread.
            newSocket.connect()
            storage.putString("BT_last_connected_printer_address", address)
            storage.putString("BT_last_connected_printer_timestamp", System.currentTimeMillis().toString())
            markDevice(address, DeviceState.Connected, "Controller.connectToDevice")
            ConnectionEstablished.INSTANCE
        } catch (e: IOException) {
            newSocket.close()
            socket = null
            ConnectionFailed(e.message)
        }
    }

    private fun onAclChanged(connected: Boolean, device: BluetoothDevice) {
        // A device that is not bonded, or a missing adapter, only posts a message; state and the
        // list stay as they were.
        if (bluetoothAdapter?.bondedDevices?.contains(device) != true) {
            messages.tryEmit(context.getString(R.string.bluetooth_not_paired))
            return
        }
        // state follows the latest broadcast of any bonded device, so one printer disconnecting
        // sets it false even if another is still linked.
        state.value = connected
        if (connected) {
            markDevice(device.address, DeviceState.Connected, "BluetoothConnectionStateReceiver.ACTION_ACL_CONNECTED")
        } else {
            markDevice(device.address, DeviceState.Disconnected, "BluetoothConnectionStateReceiver.ACTION_ACL_DISCONNECTED")
        }
    }

    private fun markDevice(address: String, currentState: DeviceState, caller: String) {
        // update reruns the transform if the list changed meanwhile, so the transform must stay
        // free of side effects.
        pairedDevices.update { devices ->
            devices.map {
                if (it.address == address) {
                    it.copy(stateActor = DeviceStateActor.Controller, currentState = currentState, caller = caller)
                } else {
                    it
                }
            }
        }
    }

    private companion object {
        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
