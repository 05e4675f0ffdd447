/*
 * Shows a web page inside an activity whose layout also holds a bluetooth screen and a camera
 * preview, and switches between them only by changing visibility. onCreate sets up injected
 * services, the bluetooth ViewModel callbacks, the web and chrome clients, the "Android" and "hub"
 * JavaScript objects, a connectivity watcher, a logout receiver and a file picker, then loads the
 * "uri" extra. The scan receiver is registered in onResume and removed in onPause, so scans arrive
 * only while the page is in front and are handed to ActionLambda. injectBarcode and
 * onDeviceConnected push values into the page through JavaScript. Permission answers return
 * through permissionRequestService.pendingRequests, keyed by request code.
 */
package uk.co.alnolia.colleaguehub.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.camera.view.PreviewView
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import bluetooth.BluetoothViewModel
import dagger.android.AndroidInjection as ActivityInjector
import app.hub.ActionLambda
import app.hub.ActivityWebViewClient
import app.hub.BluetoothConnectCallback
import hub.AndroidJsBridge
import app.hub.CameraHost
import app.hub.ConnectivityWatcher
import app.hub.PermissionRequester
import barcode.DataWedgeManager
import app.hub.SharedPreferenceService
import app.hub.WebViewChromeClient
import app.hub.WebViewJsBridge
import app.login.BiometricCallback
import app.hub.AnalyticsService
import app.hub.WebViewActions
import app.network.ConnectivityObserver
import app.callbacks.ResultCallback
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.login.AuthenticationCheck
import bluetooth.PrinterSession
import org.json.JSONObject
import androidx.core.content.ContextCompat
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.datawedge.DataWedgeBroadcastReceiver

class WebViewActivity : AppCompatActivity() {

    /**
     * This is the pending file-chooser answer; the picker result clears it, so each callback is
     * answered at most once.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * It is lateinit because it is registered in onCreate, and activity-result launchers must be
     * registered before the activity reaches STARTED.
     */
    private lateinit var filePickerLauncher: ActivityResultLauncher<String>
    var cameraImageUri: Uri? = null

    /** takes the photo for the page's file chooser; ResultCallback hands it to filePathCallback **/
    val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ResultCallback(1, this))

    companion object {
        // Hides the page, the web bottom navigation and the barcode views, shows the bluetooth
        // screen and locks portrait; showWebView switches the visible views back.
        fun showBluetoothScreen(activity: WebViewActivity) {
            activity.findViewById<View>(R.id.appwebview).visibility = View.GONE
            activity.findViewById<View>(R.id.bottom_nav_web).visibility = View.GONE
            activity.findViewById<ImageView>(R.id.barcodeImage).visibility = View.GONE
            activity.findViewById<TextView>(R.id.barcodeText).visibility = View.GONE
            activity.findViewById<View>(R.id.bluetooth_screen).visibility = View.VISIBLE
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var authenticationCheck: AuthenticationCheck

    @Inject
    lateinit var permissionRequestService: PermissionRequester

    @Inject
    lateinit var sharedPreferenceService: SharedPreferenceService

    @Inject
    lateinit var cameraService: CameraHost

    @Inject
    lateinit var scannerService: DataWedgeManager

    @Inject
    lateinit var bluetoothService: PrinterSession

    @Inject
    lateinit var analyticsService: AnalyticsService

    @Inject
    lateinit var networkConnectivityObserver: ConnectivityObserver

    lateinit var webView: WebView

    lateinit var dataWedgeBroadcastReceiver: DataWedgeBroadcastReceiver

    lateinit var bluetoothViewModel: BluetoothViewModel

    private var fragmentManager: FragmentManager? = null

    var handler: Handler? = null

    var signInLogged = false

    /**
     * This is read from the "useBarcodeScanning" extra in onCreate and stays false when the extra
     * is absent.
     */
    var useBarcodeScanning = false

    var runnable: Runnable? = null

    /** closes this screen on logout; unregistered when the screen is destroyed **/
    private lateinit var logoutReceiver: BroadcastReceiver

    /**
     * The lookup may be null, and the back chevron is only wired when a toolbar exists in the
     * layout.
     */
    val toolbar = lazy { findViewById<Toolbar?>(R.id.toolbar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        inject()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview)
        bluetoothViewModel = ViewModelProvider(this, viewModelFactory)
            .get(BluetoothViewModel::class.java)
        // A successful connection returns to the page and reports the printer to it; a failed one
        // only re-enables the cancel button so the user can leave the bluetooth screen.
        bluetoothViewModel.onConnected = { showWebView(); onDeviceConnected() }
        bluetoothViewModel.onConnectFailed = { findViewById<Button>(R.id.cancelButton).isEnabled = true }
        // One receiver instance lives as long as the activity and is registered and unregistered
        // on each resume and pause.
        dataWedgeBroadcastReceiver = DataWedgeBroadcastReceiver()
        webView = findViewById(R.id.appwebview)
        // Start on the page view, with the bluetooth screen, camera preview and barcode views
        // hidden.
        showWebView()
        webView.settings.javaScriptEnabled = true

        webView.settings.domStorageEnabled = true // Enabling HTML5's localStorage
        webView.settings.setGeolocationEnabled(true) // Enabling Geolocation
        //set bluetooth status as disabled
        sharedPreferenceService.putString("BT_is_enabled", "false")

        // The result is the default agent followed by a bracketed suffix in the form "
        // [name/version-id]" built from the three literals.
        webView.settings.userAgentString = String.format(
            "%s [%s/%s-%s]", webView.settings.userAgentString,
            "Colleague Hub",
            "1.1.480066-playstore-byod",
            "YOUR_APP_ID"
        )
        // A missing extra falls back to an empty string, and the back chevron reloads this same
        // starting address rather than the current one.
        var uri = intent.getStringExtra("uri") ?: ""

        toolbar.value?.let {
            findViewById<ImageView?>(R.id.backChevron)?.setOnClickListener {
                showWebView()
                webView.loadUrl(uri)
            }
        }
        // Close the page when a logout is broadcast
        LocalBroadcastManager.getInstance(applicationContext)
            .registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    finish()
                }
            }.also { logoutReceiver = it }, IntentFilter("logout"))

        lifecycleScope.launch {
            // Running in lifecycleScope ties the watcher to the activity, and the scope is
            // cancelled when the activity is destroyed.
            ConnectivityWatcher(this@WebViewActivity)(this)
        }

        webView.webViewClient = ActivityWebViewClient(this)

        webView.webChromeClient = WebViewChromeClient(activity = this)
        // Page scripts reach these objects as window.Android and window.hub, and they are added
        // before the first load so the first page already sees them.
        webView.addJavascriptInterface(AndroidJsBridge(activity = this), "Android")
        webView.addJavascriptInterface(WebViewJsBridge(activity = this), "hub")

        // GetContent gives one uri or null on cancel; null is passed on as-is so the page's
        // chooser still completes.
        filePickerLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            filePathCallback?.onReceiveValue(uri?.let { arrayOf(it) })
            filePathCallback = null
        }

        useBarcodeScanning = intent.getBooleanExtra("useBarcodeScanning", false)
        // The load comes last so clients, bridges and the picker exist before the page runs.
        webView.loadUrl(uri)
    }

    /** creates an empty temporary jpg file in the app's pictures folder **/
    fun createImageFile(): File {
        // The timestamp forms a prefix such as "JPEG_<date>_<time>_", and createTempFile adds a
        // unique part before ".jpg".
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir)
    }

    fun showWebView() {
        findViewById<View>(R.id.bluetooth_screen).visibility = View.GONE
        findViewById<View>(R.id.appwebview).visibility = View.VISIBLE
        findViewById<PreviewView>(R.id.cameraxPreview).visibility = View.GONE
        findViewById<ImageView>(R.id.barcodeImage).visibility = View.GONE
        findViewById<TextView>(R.id.barcodeText).visibility = View.GONE
        findViewById<Button>(R.id.cameraBackButton).visibility = View.GONE
        findViewById<FragmentContainerView>(R.id.bottom_nav_web).visibility = View.VISIBLE
    }

    private fun inject() {
        ActivityInjector.inject(this)
    }

    /** opens the barcode camera once the CAMERA permission is granted **/
    fun startCameraCapture() {
        // Request code 0 is the key onRequestPermissionsResult later uses to find these callbacks
        // in pendingRequests.
        permissionRequestService.requestPermissions(this, 0, WebViewActions(2, this), WebViewActions(3, this))
    }

    /** the camera's back button returns to the page **/
    fun onActionClick() = showWebView()

    /** tells the page which printer is connected; an "error" answer rolls the connection back **/
    fun onDeviceConnected() {
        // Only a paired device whose address equals the last stored printer address is reported;
        // with no match the page is not called at all. JSONObject.quote turns the address into an
        // escaped JavaScript string literal.
        val state = bluetoothViewModel.state.value
        val address = sharedPreferenceService.getString("BT_last_connected_printer_address")
        state.pairedDevices.find { it.address == address }?.let { device ->
            webView.evaluateJavascript("window.onDeviceConnected(${JSONObject.quote(address)})", BluetoothConnectCallback(device, state, this))
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // The listener is cleared first so no scan is handled after pausing; the
            // IllegalArgumentException covers an onPause with no matching registration.
            dataWedgeBroadcastReceiver.scanListener = null
            unregisterReceiver(dataWedgeBroadcastReceiver)
        } catch (e: IllegalArgumentException) {
            // Receiver not registered
        }
        // getDefaultAdapter is null on devices without NFC, and the call is then skipped.
        NfcAdapter.getDefaultAdapter(this)?.disableForegroundDispatch(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only codes recorded in pendingRequests are answered. One granted entry is enough to
        // accept, so two permissions with one granted count as accepted, while an empty
        // grantResults array counts as denied.
        permissionRequestService.pendingRequests[requestCode]?.let { callback ->
            if(grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
                callback.onPermissionAccepted()
            } else {
                callback.onPermissionDenied()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val intentFilter = IntentFilter()
        intentFilter.addAction(getString(R.string.intent_action_datawedge_barcode_scanned))
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT)
        // From Android 13 the exported flag is passed explicitly; RECEIVER_EXPORTED lets
        // broadcasts sent by other apps reach this receiver.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(this, dataWedgeBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED)
        } else {
            registerReceiver(dataWedgeBroadcastReceiver, intentFilter)
        }
        // The listener is attached after registration and is cleared again in onPause.
        dataWedgeBroadcastReceiver.scanListener = {
            // Whenever a scan is completed we will get a call to this function.
            ActionLambda(1, this)(it)
        }
        // Runs on every resume, as in the onboarding screen.
        authenticationCheck.checkAuthentication(
            context = this@WebViewActivity,
            activity = this@WebViewActivity,
            callback = BiometricCallback(3, this@WebViewActivity)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(logoutReceiver)
    }

    override fun onStop() {
        super.onStop()
        // The executor is null until the camera has been used, and the safe call then skips the
        // shutdown.
        cameraService.executor?.shutdown()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the camera preview is visible any key, not only Back, closes it and is consumed.
        if (findViewById<View>(R.id.cameraxPreview).visibility == View.VISIBLE) {
            showWebView()
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks the WebView history first; with no history it falls through to default
            // handling, which leaves the activity.
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    fun injectBarcode(data: String) {
        // Quote the data so it is passed to the page as a plain JavaScript string
        val quotedData = JSONObject.quote(data)
        // Use the page's own barcode handler if it has one, otherwise the default handler
        webView.loadUrl("javascript:(function() { if (window.onBarcodeScanned) {\n" +
                "    return window.onBarcodeScanned($quotedData);\n" +
                "  } window.onDefaultBarcodeScanned($quotedData); })();")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // hasExtra tests only for the key, so an "isNotification" extra set to false still reloads
        // the page with that intent's "uri".
        val isNotification: Boolean? = intent?.hasExtra("isNotification")
        if (isNotification != null && isNotification) {
            val uri = intent?.getStringExtra("uri") ?: ""
            webView.loadUrl(uri)
        }
    }
}
