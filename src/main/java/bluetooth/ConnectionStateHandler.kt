package bluetooth

import app.connection.ui.AnalyticsLogger

class ConnectionStateHandler(private val viewModel: BluetoothViewModel) {

    /**
     * The error message is updated before the callback runs, so the callback sees the new state.
     */
    suspend fun handle(state: ContinuationState) {
        val analyticsService = viewModel.analyticsService
        when (state) {
            ConnectionEstablished -> {
                // A successful connection clears any earlier error; the error count is left
                // unchanged.
                viewModel.updateErrorMessage(null)
                viewModel.onConnected()
                AnalyticsLogger.logEvent(analyticsService, "bluetooth_printer_connect_success")
            }

            is ConnectionEvent -> {
                viewModel.updateErrorMessage(state.exception)
                viewModel.onConnectFailed()
                AnalyticsLogger.logEvent(analyticsService, "bluetooth_printer_connect_failure")
            }
        }
    }
}
