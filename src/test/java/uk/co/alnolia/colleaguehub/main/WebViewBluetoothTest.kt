/*
 * Launches the web-app screen with Bluetooth printing switched on and checks how it reaches the
 * two bonded printers. The test calls the page's "hub" JavaScript bridge by reflection, the way
 * the WebView would. It then reads the results from view visibility, the Compose semantics tree,
 * shared preferences, the Bluetooth controller's device state and the last script the WebView
 * evaluated. The @Before sets up adapter state before the activity is built, so the activity
 * starts with both printers bonded. Connect and send finish on other threads, so the assertions
 * poll through waitUntil instead of checking once.
 */
package uk.co.alnolia.colleaguehub.main

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import bluetooth.ConnectionEstablished
import bluetooth.DeviceState
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AndroidKeyStore
import uk.co.alnolia.colleaguehub.HubApplication
import uk.co.alnolia.colleaguehub.R
import java.io.PipedOutputStream
import java.time.Duration

/** A web app with bluetoothPrinting and the device's two paired printers (Robolectric's Bluetooth shadows). */
@RunWith(RobolectricTestRunner::class)
class WebViewBluetoothTest {
    private val app = ApplicationProvider.getApplicationContext<HubApplication>()
    private lateinit var activity: WebViewActivity

    @Before
    fun printers() {
        // Granted through the application shadow before the adapter is queried or the activity
        // exists.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        // Devices are looked up by address and named on their shadows; each printer row later
        // shows this name followed by the address.
        val label = adapter.getRemoteDevice(PRINTER).also { shadowOf(it).setName("Label printer") }
        val receipt = adapter.getRemoteDevice("11:22:33:44:55:66").also { shadowOf(it).setName("Receipt printer") }
        // A set has no guaranteed order, which is why the list assertion sorts rows by name.
        shadowOf(adapter).setBondedDevices(setOf(label, receipt))
        val uri = "https://stock.retailer.example/labels"
        // The URI goes in both as the "uri" extra and as the intent data, alongside the
        // useBluetoothPrinting flag.
        val intent = Intent(app, WebViewActivity::class.java).putExtra("uri", uri)
            .putExtra("useBluetoothPrinting", true).setData(Uri.parse(uri))
        // setup() runs create, start, resume and visible, so the bridge and views exist when a
        // test begins.
        activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper (frames included) until the condition holds; connect and send run on IO threads. */
    private fun waitUntil(condition: () -> Boolean) {
        // There are 400 rounds of 20 ms main-looper time, which bounds the wait to 8 s of looper
        // clock plus about 4 s of real sleep before failing.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            // idleFor only advances the main looper, so a real sleep gives the background threads
            // time to post their results.
            Thread.sleep(10)
        }
        fail("condition not met")
    }

    /** The page's call on the hub bridge, as the WebView makes it. */
    private fun js(name: String, vararg args: Any?) {
        val bridge = shadowOf(activity.webView).getJavascriptInterface("hub")
        // single throws if the bridge has no method by that name or has overloads, and the
        // arguments are passed through unchanged.
        bridge.javaClass.methods.single { it.name == name }.invoke(bridge, *args)
    }

    private fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /** The printer screen's rows as Compose reports them: each row's texts, and its click. */
    private fun rows(): List<SemanticsNode> {
        val compose = activity.findViewById<ViewGroup>(R.id.composeView).getChildAt(0) as RootForTest
        // Each sequence element is one tree level, and the next level is all children of the
        // current one; ifEmpty returning null ends the sequence at the first empty level.
        val all = generateSequence(listOf(compose.semanticsOwner.rootSemanticsNode)) { level -> level.flatMap { it.children }.ifEmpty { null } }
        // Only clickable nodes count as rows, taken in breadth-first order.
        return all.flatten().filter { it.config.getOrNull(SemanticsActions.OnClick) != null }.toList()
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    /**
     * Holds only the most recent script, so a later evaluation replaces what an assertion would
     * see.
     */
    private fun page() = shadowOf(activity.webView).lastEvaluatedJavascript

    @Test
    fun theBluetoothScreenListsThePairedPrinters() {
        js("openBluetoothView")
        waitUntil { rows().size == 2 }
        assertTrue(shown(R.id.bluetooth_screen))
        // Sorting by the first text gives "Label printer" before "Receipt printer" whatever the
        // bond order.
        assertEquals(listOf(listOf("Label printer", PRINTER), listOf("Receipt printer", "11:22:33:44:55:66")),
            rows().map { it.texts() }.sortedBy { it[0] })
    }

    @Test
    fun connectingAPrinterRecordsItAndShowsThePageAgain() {
        js("openBluetoothView")
        waitUntil { rows().size == 2 }
        // Invokes the row's OnClick semantics action directly instead of dispatching a touch.
        rows().single { "Label printer" in it.texts() }.config[SemanticsActions.OnClick].action!!.invoke()

        waitUntil { shown(R.id.appwebview) }
        assertTrue(!shown(R.id.bluetooth_screen) && shown(R.id.bottom_nav_web))
        assertEquals(PRINTER, activity.sharedPreferenceService.getString("BT_last_connected_printer_address"))
        val session = activity.bluetoothViewModel.bluetoothController
        assertEquals(DeviceState.Connected, session.pairedDevices.value.single { it.address == PRINTER }.currentState)
        assertEquals("window.onDeviceConnected(\"$PRINTER\")", page())
    }

    @Test
    fun aMessageFromThePageReachesThePrinterAsUtf8AndThePageIsToldItWasSent() {
        val session = activity.bluetoothViewModel.bluetoothController
        // Connects synchronously through the controller, skipping the printer screen.
        assertEquals(ConnectionEstablished.INSTANCE, session.connect(PRINTER))
        // é and £ each take two bytes in UTF-8, so any other encoding would change the bytes the
        // sink receives.
        val label = "^XA^FDCafé £5^FS^XZ"
        js("sendBluetoothMessage", label, "job-1")

        waitUntil { page()?.contains("onBluetoothMessageSent") == true }
        // A null second argument is the no-error case.
        assertEquals("javascript:window.onBluetoothMessageSent(\"job-1\",null)", page())
        // The sink is the readable end of the socket's output; available() sizes the array to
        // exactly the bytes written.
        val sink = shadowOf(session.socket).outputStreamSink
        assertArrayEquals(label.toByteArray(Charsets.UTF_8), ByteArray(sink.available()).also { sink.read(it) })
    }

    @Test
    fun aWriteFailureReachesThePageAsAnError() {
        val session = activity.bluetoothViewModel.bluetoothController
        session.connect(PRINTER)
        // Writing to an unconnected PipedOutputStream throws IOException("Pipe not connected"),
        // and that message is expected as the callback's error argument.
        shadowOf(session.socket).setOutputStream(PipedOutputStream()) // a stream no one reads: write throws
        js("sendBluetoothMessage", "^XA^XZ", "job-2")

        waitUntil { page()?.contains("onBluetoothMessageSent") == true }
        assertEquals("javascript:window.onBluetoothMessageSent(\"job-2\",\"Pipe not connected\")", page())
    }

    companion object {
        const val PRINTER = "00:11:22:33:44:55"

        @BeforeClass
        @JvmStatic
        fun host() = AndroidKeyStore.install()
    }
}
