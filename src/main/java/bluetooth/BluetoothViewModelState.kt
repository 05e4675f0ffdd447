/*
 * State for the Bluetooth screen; isEnabled starts null, before the controller's value arrives.
 */
package bluetooth

data class BluetoothViewModelState(
    val isEnabled: Boolean?,
    val isPairing: Boolean,
    val isWebAppReady: Boolean,
    val pairedDevices: List<ColleagueHubBluetoothDevice>,
    val errorMessage: String?,
    val errorCount: Int
)
