package app.hub

import android.webkit.JavascriptInterface
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import uk.co.alnolia.colleaguehub.main.WebViewActivity

internal class WebViewJsBridge(private val activity: WebViewActivity) {

    @Suppress("unused") // Suppressed because this is used by JS
    @JavascriptInterface
    fun sendBluetoothMessage(message: String, handle: String) {
        // Calls through @JavascriptInterface come in on a WebView background thread.
        // lifecycleScope runs the work on the main thread and cancels it when the activity is
        // destroyed.
        activity.lifecycleScope.launch {
            BluetoothMessageCoroutine(activity, message, handle).invoke(this)
        }
    }

    /**
     * Bluetooth JS bridge: marks the printer session as ready
     */
    @Suppress("unused") // Suppressed because this is used by JS
    @JavascriptInterface
    fun sendReadyMessage() {
        activity.lifecycleScope.launch {
            BluetoothReadyWaiter(activity).run()
            // A page ready to print gets back the printer it was last connected to.
            PrinterReconnectTask(activity, activity.bluetoothViewModel.state.value).reconnect()
        }
    }

    @Suppress("unused") // Suppressed because this is used by JS
    @JavascriptInterface
    fun openBluetoothView() {
        activity.lifecycleScope.launch {
            WebViewActivity.showBluetoothScreen(activity)
        }
    }

    @Suppress("unused") // Suppressed because this is used by JS
    @JavascriptInterface
    fun openCamera(): Boolean {
        activity.lifecycleScope.launch {
            activity.startCameraCapture()
        }
        // Returns at once, before capture starts, so true only means the request was queued.
        return true
    }
}
