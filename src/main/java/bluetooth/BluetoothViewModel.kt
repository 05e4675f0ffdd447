package bluetooth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.connection.ui.AnalyticsLogger
import app.hub.AnalyticsService
import app.hub.ConnectStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import reporting.CrashReporter

class BluetoothViewModel(
    private val bluetoothController: FutureTransform,
    val analyticsService: AnalyticsService
) : ViewModel() {

    /**
     * Only the fields that the controller flows do not supply are owned here; isEnabled and
     * pairedDevices are overwritten in state.
     */
    private val uiState = MutableStateFlow(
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
     * scannedDevices is ignored, but its emissions still recompute the state. The upstream stays
     * active for 5 s after the last subscriber leaves, and the initial value is taken from
     * uiState.
     */
    val state = combine(
        bluetoothController.isBluetoothEnabled,
        bluetoothController.pairedDevices,
        bluetoothController.scannedDevices,
        uiState
    ) { isEnabled, pairedDevices, _, current ->
        current.copy(isEnabled = isEnabled, pairedDevices = pairedDevices)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), uiState.value)
    /**
     * Both callbacks default to no-ops until a caller assigns them; they run from the connection
     * handler.
     */
    var onConnected: () -> Unit = {}
    var onConnectFailed: () -> Unit = {}

    /**
     * A non-null message raises errorCount by one, so the same error twice still gives a new,
     * unequal state. Null clears the message and keeps the count.
     */
    fun updateErrorMessage(errorMessage: String?) {
        uiState.update {
            it.copy(
                errorMessage = errorMessage,
                errorCount = if (errorMessage != null) uiState.value.errorCount + 1 else uiState.value.errorCount
            )
        }
    }

    /**
     * Both collectors run in viewModelScope and stop when the view model is cleared.
     */
    init {
        bluetoothController.connectionState
            .onEach { state ->
                ConnectionStateHandler(this).handle(state)
            }
            .launchIn(viewModelScope)
        bluetoothController.messages
            .onEach {
                MessageCoroutine2().handle(it, this)
            }
            .launchIn(viewModelScope)
    }

    /**
     * With no data transfer service nothing is sent: the error is recorded and an ERROR result is
     * returned.
     */
    suspend fun sendMessage(message: String): BluetoothMessageResult {
        val connection = bluetoothController.dataTransferService
        var result = if (connection != null) {
            // String.toByteArray encodes as UTF-8, and the send runs on the IO dispatcher.
            val bytes = message.toByteArray()
            withContext(Dispatchers.IO) { connection.sendBytes(bytes) }
        } else {
            Exception("Bluetooth data transfer service has not been initialized, no connection to device")
                .let {
                CrashReporter.getInstance().record(it)
                BluetoothMessageResult(ConnectStatus.ERROR, it)
            }
        }
        // Any status other than SUCCESS is logged as a failure.
        val eventName = if (result.status == ConnectStatus.SUCCESS) "bluetooth_printer_message_sent" else "bluetooth_printer_message_failure"
        AnalyticsLogger.logEvent(analyticsService, eventName)
        return result
    }
}
