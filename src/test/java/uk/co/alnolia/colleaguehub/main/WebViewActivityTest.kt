/*
 * Exercises WebViewActivity, the screen that hosts an application's web page, with no colleague
 * signed in. The tests cover loading and the two bridges, the delayed spinner and docs toolbar,
 * sign-in analytics, the JavaScript bridges for camera, Bluetooth and scanned barcodes, file and
 * permission requests from the page, offline handling and logout receivers. Most tests build the
 * activity through open, which also reports a validated Wi-Fi network so the page is shown. Page
 * behaviour is driven by calling the WebView's client, chrome client and bridge objects directly,
 * as the WebView would, and results are read back from the shadow WebView's last loaded URL or
 * last evaluated script.
 */
package uk.co.alnolia.colleaguehub.main

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import androidx.test.core.app.ApplicationProvider
import app.hub.BarcodeImageAnalyzer
import app.hub.BarcodeImageAnalyzerTest
import app.hub.WebViewActions
import app.network.NetworkMonitor
import bluetooth.DeviceState
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.AndroidKeyStore
import uk.co.alnolia.colleaguehub.Host
import uk.co.alnolia.colleaguehub.HubApplication
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private val app = ApplicationProvider.getApplicationContext<HubApplication>()

    /**
     * Runs every task already due on the main looper without advancing the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Both the uri extra and the intent's data carry the address; the activity is fully set up
     * before it is put online.
     */
    private fun open(uri: String, useBarcodeScanning: Boolean = false): WebViewActivity {
        val intent = Intent(app, WebViewActivity::class.java).putExtra("uri", uri)
            .putExtra("useBarcodeScanning", useBarcodeScanning).setData(Uri.parse(uri))
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // Reports the network as connected, so each test starts with the page shown.
        online(activity, true)
        return activity
    }

    private fun online(activity: WebViewActivity, connected: Boolean) {
        // Drives the monitor's own callback, as ConnectivityManager would, rather than changing
        // shadow connectivity state.
        val monitor = activity.networkConnectivityObserver as NetworkMonitor
        // The same network handle serves availability and loss, so onLost refers to the network
        // made available.
        val network = ShadowNetwork.newInstance(1)
        if (connected) {
            // Capabilities of a usable Wi-Fi link: internet and validated.
            val wifi = ShadowNetworkCapabilities.newInstance()
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            monitor.callback.onAvailable(network)
            monitor.callback.onCapabilitiesChanged(network, wifi)
        } else {
            monitor.callback.onLost(network)
        }
        // Lets the monitor's state change reach the activity's views.
        idle()
    }

    private fun WebViewActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * The last URL given to loadUrl, including the javascript: URLs the activity uses to call into
     * the page.
     */
    private fun WebViewActivity.page() = shadowOf(webView).lastLoadedUrl

    /** A page's call on a bridge object, as the WebView makes it: by name, through reflection. */
    private fun WebViewActivity.js(bridge: String, name: String, vararg args: Any?): Any? {
        // Looks up the object registered under that bridge name and invokes its one public method
        // with that name; single fails if the method is missing or overloaded.
        val target = shadowOf(webView).getJavascriptInterface(bridge)
        return target.javaClass.methods.single { it.name == name }.invoke(target, *args)
    }

    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /**
     * A main-frame GET with a gesture and no headers, enough for shouldOverrideUrlLoading to
     * decide by URL alone.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun theUriExtraLoadsWithBothBridges() {
        val activity = open("https://stock.retailer.example/count")
        assertEquals("https://stock.retailer.example/count", activity.page())
        // The app's tag is appended to the WebView's own user agent after a space.
        assertTrue(activity.webView.settings.userAgentString.endsWith(" [Colleague Hub/1.1.480066-playstore-byod-YOUR_APP_ID]"))
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("hub") != null)
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("Android") != null)
        assertTrue(activity.shown(R.id.appwebview) && activity.shown(R.id.bottom_nav_web))
    }

    @Test
    fun slowPagesShowTheSpinnerAndDocsPagesTheirToolbarAndPdfView() {
        val activity = open("https://docs.example/home")
        // Calls the client directly, so onPageStarted and onPageFinished happen exactly when the
        // test says.
        val client = shadowOf(activity.webView).webViewClient
        client.onPageStarted(activity.webView, "https://docs.example/guide", null)
        // A docs-host page shows its toolbar at once, while the spinner waits.
        assertTrue(activity.shown(R.id.toolbar))
        assertFalse(activity.shown(R.id.progressBarHolder))
        // After 1.5 s with the page still loading, the spinner appears; finishing the page hides
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue(activity.shown(R.id.progressBarHolder))
        client.onPageFinished(activity.webView, "https://docs.example/guide")
        assertFalse(activity.shown(R.id.progressBarHolder))

        // A page that finishes within 1.5 s never shows it; other hosts have no toolbar.
        client.onPageStarted(activity.webView, "https://stock.retailer.example/", null)
        client.onPageFinished(activity.webView, "https://stock.retailer.example/")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertFalse(activity.shown(R.id.progressBarHolder) || activity.shown(R.id.toolbar))

        // A PDF link on the docs host is taken over: the activity loads it with csf=1&web=1
        // appended and returns true.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://docs.example/manual.pdf")))
        assertEquals("https://docs.example/manual.pdf?csf=1&web=1", activity.page())
        // The same kind of link on another host is left to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://stock.retailer.example/a.pdf")))
    }

    @Test
    fun signInIsLoggedOncePerVisitToTheSignInHost() {
        val activity = open("https://stock.retailer.example/")
        val client = shadowOf(activity.webView).webViewClient
        // Counts FirebaseAnalytics log lines that contain the sign_in event as a word; the
        // appended space lets a message ending in sign_in match too.
        fun signIns() = ShadowLog.getLogsForTag("FirebaseAnalytics").count { "sign_in " in it.msg + " " }
        // Three sign-ins are expected: the first sign-in page, the one after leaving for the app's
        // own host, and the one after the logout page; a second sign-in page in a row is the same
        // visit.
        for (url in listOf("https://login.microsoftonline.com/a", "https://login.microsoftonline.com/b",
            "https://stock.retailer.example/", "https://login.microsoftonline.com/a",
            "https://login.microsoftonline.com/logout", "https://login.microsoftonline.com/a")) {
            client.onPageFinished(activity.webView, url)
        }
        assertEquals(3, signIns())
    }

    @Test
    fun barcodePagesAreHandedOpenCamera() {
        val scanning = open("https://stock.retailer.example/", useBarcodeScanning = true)
        shadowOf(scanning.webView).webViewClient.onPageFinished(scanning.webView, "https://stock.retailer.example/")
        // With barcode scanning on, finishing a page loads a javascript: URL that hands the page
        // openCamera through setOpenCamera.
        assertTrue(scanning.page()!!.startsWith("javascript:") && "setOpenCamera(openCamera)" in scanning.page()!!)

        val plain = open("https://stock.retailer.example/")
        shadowOf(plain.webView).webViewClient.onPageFinished(plain.webView, "https://stock.retailer.example/")
        // Without barcode scanning no script is loaded, so the last URL is still the page itself.
        assertEquals("https://stock.retailer.example/", plain.page())
    }

    @Test
    fun theHubBridgeOpensTheBluetoothScreenAndMarksThePageReady() {
        val activity = open("https://stock.retailer.example/")
        // openBluetoothView hides the page and its bar, shows the Bluetooth screen and locks the
        // screen to portrait.
        activity.js("hub", "openBluetoothView")
        assertTrue(activity.shown(R.id.bluetooth_screen))
        assertFalse(activity.shown(R.id.appwebview) || activity.shown(R.id.bottom_nav_web))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)

        // sendReadyMessage sets the controller's readyState once the main looper has run.
        activity.js("hub", "sendReadyMessage")
        idle()
        assertTrue(activity.bluetoothViewModel.bluetoothController.readyState.value)
    }

    @Test
    fun aConnectedPrinterIsToldToThePageAndRolledBackWhenThePageRefuses() {
        // Connect permission, an enabled adapter and one bonded device make the printer appear
        // among the paired devices.
        grant(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        val printer = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(adapter).setBondedDevices(setOf(printer))
        val activity = open("https://stock.retailer.example/")
        val session = activity.bluetoothViewModel.bluetoothController
        session.updatePairedDevices()
        // Saves the printer as the last one connected, so its address is what the rollback must
        // clear.
        activity.sharedPreferenceService.putString("BT_last_connected_printer_address", "00:11:22:33:44:55")
        // The system's word that the printer link is up.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer))
        idle()

        // onConnected tells the page through evaluateJavascript, passing the address as a quoted
        // string.
        activity.bluetoothViewModel.onConnected()
        assertEquals("window.onDeviceConnected(\"00:11:22:33:44:55\")", shadowOf(activity.webView).lastEvaluatedJavascript)
        // The page answers with the JSON string "error"; the activity takes that as a refusal,
        // marks the device disconnected and clears the saved address to an empty string.
        shadowOf(activity.webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"error\"")
        idle()
        assertEquals(DeviceState.Disconnected, session.pairedDevices.value.single().currentState)
        assertEquals("", activity.sharedPreferenceService.getString("BT_last_connected_printer_address"))
    }

    @Test
    fun openCameraShowsTheScannerOnceCameraIsAllowedAndBackLeavesIt() {
        // With the camera already granted, openCamera returns true and shows the scanner views in
        // place of the page.
        grant(Manifest.permission.CAMERA)
        val activity = open("https://stock.retailer.example/", useBarcodeScanning = true)
        assertEquals(true, activity.js("hub", "openCamera"))
        idle()
        assertTrue(activity.shown(R.id.cameraxPreview) && activity.shown(R.id.barcodeText) && activity.shown(R.id.cameraBackButton))
        assertFalse(activity.shown(R.id.appwebview) || activity.shown(R.id.bottom_nav_web))
        // CameraX is configured and hands its provider to CameraBinder, which finds no camera under Robolectric.
        val binder = assertThrows(IllegalStateException::class.java) { Host.until { false } }
        // The wait ends with the binder's exception, which names both lenses, rather than with a
        // timeout.
        assertEquals("Back and front camera are unavailable", binder.message)

        // The back button returns to the page without any looper step.
        activity.findViewById<View>(R.id.cameraBackButton).performClick()
        assertTrue(activity.shown(R.id.appwebview))
        assertFalse(activity.shown(R.id.cameraxPreview))
    }

    @Test
    fun aBarcodeInACameraFrameReachesThePage() {
        val activity = open("https://stock.retailer.example/", useBarcodeScanning = true)
        WebViewActions(2, activity)()
        // Robolectric has no camera, so the binder's failure comes first; the frame below is the one a
        // camera would hand the analyzer built by WebViewActions(2).
        assertThrows(IllegalStateException::class.java) { Host.until { false } }
        // BarcodeSuccessHandler is not public, so it is built by reflection with the activity and
        // used as the analyzer's callback, as the camera path would use it.
        val handler = Class.forName("app.hub.BarcodeSuccessHandler").getDeclaredConstructor(WebViewActivity::class.java)
            .apply { isAccessible = true }.newInstance(activity) as (String) -> Unit
        // An EAN-13 image 320 × 160 pixels is turned into a row-major luma plane: set modules
        // become 0 (black) and clear ones -1, which is 255 as an unsigned byte (white).
        val matrix = MultiFormatWriter().encode("5012345678900", BarcodeFormat.EAN_13, 320, 160)
        val luma = ByteArray(matrix.width * matrix.height) { if (matrix.get(it % matrix.width, it / matrix.width)) 0 else -1 }
        BarcodeImageAnalyzer(handler).analyze(BarcodeImageAnalyzerTest.Frame(luma, matrix.width, matrix.height))
        idle()

        // The handler posts the decoded value into the page and closes the camera view.
        assertTrue("window.onBarcodeScanned(\"5012345678900\")" in activity.page()!!)
        assertTrue(activity.shown(R.id.appwebview))
        assertFalse(activity.shown(R.id.cameraxPreview))
    }

    @Test
    fun aHardwareScanReachesThePageWithUpcaGivenItsLeadingZeroOnStockPages() {
        // Sends what the DataWedge intent output would, the data string and label type as extras
        // on the app's scan action, then lets the receiver run.
        fun scan(activity: WebViewActivity, value: String, type: String) {
            app.sendBroadcast(Intent("uk.co.alnolia.colleaguehub.BARCODE_SCANNED")
                .putExtra("com.symbol.datawedge.data_string", value).putExtra("com.symbol.datawedge.label_type", type))
            idle()
        }
        val stock = open("https://stock.retailer.example/count")
        // An 11-digit UPC-A value on a stock page gains a leading zero: 12345678902 becomes
        // 012345678902.
        scan(stock, "12345678902", "LABEL-TYPE-UPCA")
        assertTrue("window.onBarcodeScanned(\"012345678902\")" in stock.page()!!)
        scan(stock, "13579135791", "LABEL-TYPE-UPCA")
        assertTrue("window.onBarcodeScanned(\"013579135791\")" in stock.page()!!)
        // EAN-13 values pass through unchanged.
        scan(stock, "5012345678900", "LABEL-TYPE-EAN13")
        assertTrue("window.onBarcodeScanned(\"5012345678900\")" in stock.page()!!)

        val other = open("https://docs.example/")
        // On pages from other hosts the UPC-A value reaches the page exactly as scanned.
        scan(other, "12345678902", "LABEL-TYPE-UPCA")
        assertTrue("window.onBarcodeScanned(\"12345678902\")" in other.page()!!)
    }

    @Test
    fun aFileInputGetsTheCameraPhotoOrNothingWhenCameraIsRefused() {
        val activity = open("https://stock.retailer.example/")
        // A camera app that answers ACTION_IMAGE_CAPTURE, so the chooser has somewhere to send the
        // capture.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            android.content.pm.ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        val answers = mutableListOf<List<Uri>?>()
        // Records every answer in order; null stands for a chooser answered with nothing.
        val callback = ValueCallback<Array<Uri>> { answers += it?.toList() }
        val chrome = shadowOf(activity.webView).webChromeClient

        // First ask: the system prompt, answered through onRequestPermissionsResult.
        assertTrue(chrome.onShowFileChooser(activity.webView, callback, null))
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // Refusing the camera answers the pending chooser with null.
        activity.onRequestPermissionsResult(100, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(listOf<List<Uri>?>(null), answers)

        grant(Manifest.permission.CAMERA)
        chrome.onShowFileChooser(activity.webView, callback, null)
        // Skips any other activities started for a result and takes the capture request.
        val capture = generateSequence { shadowOf(activity).nextStartedActivityForResult }.map { it.intent }
            .first { it.action == MediaStore.ACTION_IMAGE_CAPTURE }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val photo = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The photo goes to a file under the app's provider pictures path, with a name that starts
        // with JPEG_ and ends in a part that varies.
        assertEquals("content://uk.co.alnolia.colleaguehub/pictures/", photo.toString().substringBefore("JPEG_"))
        // RESULT_OK with no data still answers the chooser with the prepared photo uri.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)
        assertEquals(listOf(null, listOf(photo)), answers)

        // With no camera app on the device the chooser is answered with nothing.
        shadowOf(app.packageManager).removeResolveInfosForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), "camera")
        chrome.onShowFileChooser(activity.webView, callback, null)
        assertEquals(listOf(null, listOf(photo), null), answers)
    }

    @Test
    fun pageCameraAndLocationRequestsFollowTheAppsPermissions() {
        val activity = open("https://stock.retailer.example/")
        val chrome = shadowOf(activity.webView).webChromeClient
        val answers = mutableListOf<String>()
        // A page asking for both video and audio; the test records how each request is answered.
        val camera = object : PermissionRequest() {
            override fun getOrigin() = Uri.parse("https://stock.retailer.example")
            override fun getResources() = arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<out String>) { answers += "granted ${resources.toList()}" }
            override fun deny() { answers += "denied" }
        }
        val location = GeolocationPermissions.Callback { origin, allow, retain -> answers += "$origin $allow $retain" }

        chrome.onPermissionRequest(camera)
        // Refusing the system prompt denies the page's whole request.
        activity.onRequestPermissionsResult(0, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION)
        // With the camera granted, only the video resource is granted and audio is dropped.
        chrome.onPermissionRequest(camera)
        // Coarse location is enough for the page's geolocation prompt, which is allowed but not
        // retained.
        chrome.onGeolocationPermissionsShowPrompt("https://stock.retailer.example", location)
        assertEquals(listOf("denied", "granted [${PermissionRequest.RESOURCE_VIDEO_CAPTURE}]", "https://stock.retailer.example true false"), answers)
    }

    @Test
    fun aRefusedPermissionAskedAgainOffersTheSettings() {
        val activity = open("https://stock.retailer.example/")
        val chrome = shadowOf(activity.webView).webChromeClient
        val location = GeolocationPermissions.Callback { _, _, _ -> }
        // The first prompt goes to the system; after the refusal, a second prompt for the same
        // permission shows the app's own dialog instead.
        chrome.onGeolocationPermissionsShowPrompt("https://stock.retailer.example", location)
        activity.onRequestPermissionsResult(200, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        chrome.onGeolocationPermissionsShowPrompt("https://stock.retailer.example", location)

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Permission required", shadowOf(dialog).title)
        assertEquals("ACCESS_FINE_LOCATION permission required to use this feature.", shadowOf(dialog).message)
        // The positive button opens this app's details page in the system settings.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val settings = generateSequence { shadowOf(activity).nextStartedActivity }
            .first { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
        assertEquals("package:uk.co.alnolia.colleaguehub", settings.dataString)
    }

    @Test
    fun goingOfflineSwapsThePageForTheOfflineScreenAndBack() {
        val activity = open("https://stock.retailer.example/")
        // Losing the network swaps the page and its bar for the offline view, and reconnecting
        // swaps them back.
        online(activity, false)
        assertTrue(activity.shown(R.id.noConnectionView))
        assertFalse(activity.shown(R.id.appwebview) || activity.shown(R.id.bottom_nav_web))
        online(activity, true)
        assertTrue(activity.shown(R.id.appwebview) && activity.shown(R.id.bottom_nav_web))
        assertFalse(activity.shown(R.id.noConnectionView))
    }

    @Test
    fun aClosedPageNoLongerListensForLogout() {
        val before = Host.logoutReceivers()
        // Built without the network step, only to count the receiver it registers.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("uri", "https://docs.example/")).setup()
        assertEquals(before + 1, Host.logoutReceivers())
        page.destroy()
        idle() // the destroyed screen's last Compose dispatch runs, else a later test's screen never composes
        assertEquals(before, Host.logoutReceivers())
    }

    @Test
    fun resumingWithoutASignedInColleagueGoesBackToSignIn() {
        // No colleague is signed in for this class, so resuming sends the app to LoginActivity
        // with IS_LOGOUT set.
        open("https://stock.retailer.example/")
        idle()
        // The start is recorded on the application, so it is looked for there among any others.
        val login = generateSequence { shadowOf(app).nextStartedActivity }
            .first { it.component?.className == LoginActivity::class.java.name }
        assertTrue(login.getBooleanExtra("IS_LOGOUT", false))
    }

    companion object {
        /**
         * Installs the AndroidKeyStore provider once per class, before any activity is built.
         */
        @BeforeClass
        @JvmStatic
        fun host() = AndroidKeyStore.install()
    }
}
