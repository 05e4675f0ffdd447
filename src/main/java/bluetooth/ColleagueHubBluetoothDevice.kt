/*
 * One Bluetooth device: address, optional name and class, and its state.
 */
package bluetooth

data class ColleagueHubBluetoothDevice(
    val name: String?,
    val address: String,
    val deviceClass: Int?,
    val stateActor: DeviceStateActor,
    val currentState: DeviceState,
    val caller: String?
)
