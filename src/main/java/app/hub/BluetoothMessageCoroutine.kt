package app.hub

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import uk.co.alnolia.colleaguehub.main.WebViewActivity

class BluetoothMessageCoroutine(private val activity: WebViewActivity, private val deviceId:String, private val messageId:String): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = activity.bluetoothViewModel.sendMessage(deviceId)
        // quote escapes both values for JavaScript. With no error, the second argument is the
        // JavaScript null rather than a string.
        activity.webView.evaluateJavascript("javascript:window.onBluetoothMessageSent(${JSONObject.quote(messageId)},${result.exception?.let { JSONObject.quote(it.message.toString()) }})", null)
    }
}
