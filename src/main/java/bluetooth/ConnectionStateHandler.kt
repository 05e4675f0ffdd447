/*
 * Maps a connection event onto the view model. Success clears the error and calls onConnected, and
 * failure sets the error and calls onConnectFailed; each logs an analytics event.
 */
package bluetooth

class ConnectionStateHandler(private val viewModel: BluetoothViewModel) {

    suspend fun handle(state: ConnectionEvent) {
        val analyticsService = viewModel.analyticsService
        when (state) {
            ConnectionEstablished.INSTANCE -> {
                viewModel.updateErrorMessage(null)
                viewModel.onConnected()
                analyticsService.logEvent("bluetooth_printer_connect_success")
            }

            is ConnectionFailed -> {
                // A non-null message also bumps errorCount, so repeated failures still show.
                viewModel.updateErrorMessage(state.exception)
                viewModel.onConnectFailed()
                analyticsService.logEvent("bluetooth_printer_connect_failure")
            }
        }
    }
}
