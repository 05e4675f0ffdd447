/*
 * Each message starts a new SetMessageCoroutine with no completion to resume afterwards.
 */
package bluetooth

/**
 * Shows a message from the controller as the error text; SetMessageCoroutine is its body.
 */
class ControllerMessageHandler {
    fun handle(message: String?, viewModel: BluetoothViewModel) {
        SetMessageCoroutine(viewModel, null).invoke(message, null)
    }
}
