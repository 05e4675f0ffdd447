/*
 * Drives the Bluetooth printer screen by merging the controller's adapter, paired-device and ready
 * flows with local error fields into one state flow, and by passing connection events, messages
 * and controller state to handlers. connectToDevice runs a connect on the IO dispatcher and pushes
 * its result into the controller's connectionState. The init collector hands that result to
 * ConnectionStateHandler, which updates the error fields and calls onConnected or onConnectFailed.
 * sendMessage writes bytes through the controller's data transfer service and logs a success or
 * failure analytics event.
 */
package bluetooth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.hub.AnalyticsService
import app.hub.ConnectStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import com.google.firebase.crashlytics.FirebaseCrashlytics

class BluetoothViewModel(
    @JvmField val bluetoothController: PrinterSession,
    val analyticsService: AnalyticsService
) : ViewModel() {

    @JvmField internal val uiState = MutableStateFlow(
        BluetoothViewModelState(
            isEnabled = null,
            isPairing = false,
            isWebAppReady = false,
            pairedDevices = listOf(),
            errorMessage = null,
            errorCount = 0,
        )
    )
    /**
     * Each time any source emits, the controller's values overwrite isEnabled, isWebAppReady and
     * pairedDevices from uiState; scannedDevices only triggers a recompute. Upstream collection
     * stops 5 s after the last subscriber leaves, and uiState.value is the value before the first
     * combine.
     */
    val state = combine(
        bluetoothController.isBluetoothEnabled,
        bluetoothController.pairedDevices,
        bluetoothController.scannedDevices,
        bluetoothController.readyState,
        uiState
    ) { isEnabled, pairedDevices, _, isWebAppReady, current ->
        current.copy(isEnabled = isEnabled, isWebAppReady = isWebAppReady, pairedDevices = pairedDevices)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), uiState.value)
    /**
     * Callbacks set by the screen and called by ConnectionStateHandler; by default they do
     * nothing.
     */
    var onConnected: () -> Unit = {}
    var onConnectFailed: () -> Unit = {}

    /**
     * The count rises on every non-null message, so the same message twice still makes a new,
     * unequal state that the StateFlow emits. Null clears the message but keeps the count: count 2
     * with "Timeout" gives 3, then null leaves 3.
     */
    fun updateErrorMessage(errorMessage: String?) {
        uiState.update {
            it.copy(
                errorMessage = errorMessage,
                errorCount = if (errorMessage != null) it.errorCount + 1 else it.errorCount
            )
        }
    }

    /**
     * These three collectors live as long as viewModelScope, and each emission gets a freshly
     * created handler.
     */
    init {
        bluetoothController.connectionState
            .onEach { state ->
                ConnectionStateHandler(this).handle(state)
            }
            .launchIn(viewModelScope)
        bluetoothController.messages
            .onEach {
                ControllerMessageHandler().handle(it, this)
            }
            .launchIn(viewModelScope)
        bluetoothController.state
            .onEach { SetConnectedCoroutine(this, null).invoke(it, null) }
            .launchIn(viewModelScope)
    }

    suspend fun sendMessage(message: String): BluetoothMessageResult {
        val connection = bluetoothController.dataTransferService
        // With no data transfer service, nothing is sent: an exception is recorded to Crashlytics
        // and returned in an ERROR result.
        var result = if (connection != null) {
            val bytes = message.toByteArray()
            withContext(Dispatchers.IO) { connection.sendBytes(bytes) }
        } else {
            Exception("Bluetooth data transfer service has not been initialized, no connection to device")
                .let {
                FirebaseCrashlytics.getInstance().recordException(it)
                BluetoothMessageResult(ConnectStatus.ERROR, it)
            }
        }
        // Any status other than SUCCESS is logged as a failure.
        val eventName = if (result.status == ConnectStatus.SUCCESS) "bluetooth_printer_message_sent" else "bluetooth_printer_message_failure"
        analyticsService.logEvent(eventName)
        return result
    }

    /**
     * The result of a connect attempt; ConnectionStateHandler is its body.
     */
    suspend fun onConnectionResult(event: ConnectionEvent) = ConnectionStateHandler(this).handle(event)

    /**
     * A connect attempt that threw; ConnectErrorHandler is its body (close the socket, show the
     * error).
     */
    fun onConnectionError(error: Throwable) {
        ConnectErrorHandler(this, null).invoke(null, error, null)
    }

    /**
     * Connects the printer chosen on the Bluetooth screen off the main thread; the result goes out
     * through the controller's connectionState, an exception to onConnectionError.
     */
    fun connectToDevice(address: String) {
        // flowOn moves only the connect call to IO; the emit into connectionState runs in
        // viewModelScope. Because catch comes after onEach, it also receives an exception thrown
        // by that emit.
        flow { emit(bluetoothController.connect(address)) }
            .flowOn(Dispatchers.IO)
            .onEach { bluetoothController.connectionState.emit(it) }
            .catch { onConnectionError(it) }
            .launchIn(viewModelScope)
    }
}
