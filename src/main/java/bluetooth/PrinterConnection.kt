/*
 * sendBytes runs the write body at once with no completion and casts its return to
 * BluetoothMessageResult, so a suspending body would throw ClassCastException.
 */
package bluetooth

import android.bluetooth.BluetoothSocket

/**
 * The connected printer socket; WriteBytesCoroutine is the body of sendBytes.
 */
class PrinterConnection(@JvmField val socket: BluetoothSocket) {
    fun sendBytes(bytes: ByteArray): BluetoothMessageResult =
        WriteBytesCoroutine(this, bytes, null).invoke(null, null) as BluetoothMessageResult
}
