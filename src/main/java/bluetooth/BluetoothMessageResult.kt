/*
 * Outcome of sending a message: its status and any exception behind it.
 */
package bluetooth

import app.hub.ConnectStatus

data class BluetoothMessageResult(
    val status: ConnectStatus,
    val exception: Exception?
)
