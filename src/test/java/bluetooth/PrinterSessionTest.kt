/*
 * Tests BluetoothViewModel and its PrinterSession against Robolectric's Bluetooth shadows, using
 * the graph's own objects taken from an injected WebViewActivity. setUp turns the adapter on,
 * grants BLUETOOTH_CONNECT and bonds two named devices. It then starts collecting view-model state
 * in viewModelScope and loads the paired devices, so every test starts from the same list. The
 * tests cover sends with no connection and over a broken stream, connects that throw, a malformed
 * address, and ACL broadcasts moving the printer between connected and disconnected. Analytics
 * events are read back from the log to check which bluetooth_ events were logged and in what
 * order.
 */
package bluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import dagger.android.AndroidInjection
import app.hub.ConnectStatus
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.AndroidKeyStore
import uk.co.alnolia.colleaguehub.Host.until
import uk.co.alnolia.colleaguehub.main.WebViewActivity
import java.io.IOException
import java.io.PipedOutputStream
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class PrinterSessionTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /** The analytics events logged so far (AnalyticsTracker writes them to the FirebaseAnalytics log). */
    private val events get() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg.removePrefix("Logging event: ").substringBefore(' ') }.filter { it.startsWith("bluetooth_") }
    private lateinit var session: PrinterSession
    private lateinit var viewModel: BluetoothViewModel
    private lateinit var printer: BluetoothDevice

    @Before
    fun setUp() {
        AndroidKeyStore.install()
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = context.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        printer = adapter.getRemoteDevice(PRINTER)
        shadowOf(printer).setName("Label printer")
        val other = adapter.getRemoteDevice("11:22:33:44:55:66")
        shadowOf(other).setName("Receipt printer")
        shadowOf(adapter).setBondedDevices(setOf(printer, other))
        // The graph's objects, as WebViewActivity gets them: PrinterSession, PermissionRequester, EncryptedPreferences, AnalyticsTracker.
        val activity = Robolectric.buildActivity(WebViewActivity::class.java).get().also { AndroidInjection.inject(it) }
        // The view model comes from the activity's injected factory, and the session used
        // throughout is the one that view model holds, not a separately built one.
        viewModel = activity.viewModelFactory.create(BluetoothViewModel::class.java)
        session = viewModel.bluetoothController
        // Starts a collector on the state flow, so it has a subscriber for the rest of each test.
        viewModel.state.launchIn(viewModel.viewModelScope)
        session.updatePairedDevices()
    }

    @Test
    fun failedSendsReportAnError() {
        // Before any connect, sendMessage returns an ERROR result carrying the session's
        // not-initialised message instead of throwing.
        val unconnected = runBlocking { viewModel.sendMessage("^XA^XZ") }
        assertEquals(ConnectStatus.ERROR, unconnected.status)
        assertEquals("Bluetooth data transfer service has not been initialized, no connection to device", unconnected.exception?.message)

        assertEquals(ConnectionEstablished.INSTANCE, session.connect(PRINTER))
        // A PipedOutputStream with no connected input throws IOException on write, so this send
        // fails at the write itself.
        shadowOf(session.socket).setOutputStream(PipedOutputStream())
        val failed = runBlocking { viewModel.sendMessage("^XA^XZ") }

        assertEquals(ConnectStatus.ERROR, failed.status)
        assertTrue(failed.exception is IOException)
        // Each of the two failed sends logs the same failure event once, giving two entries.
        assertEquals(listOf("bluetooth_printer_message_failure", "bluetooth_printer_message_failure"), events)
    }

    @Test
    fun failedConnectShowsTheErrorAndDropsTheSocket() {
        val socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID())
        // The connect exception is set on a socket from the printer device; the asserts below show
        // that the session's own connect to PRINTER fails with this message.
        shadowOf(socket).setConnectException(IOException("read failed, socket might closed or timeout"))
        socket.close()
        var failed = false
        viewModel.onConnectFailed = { failed = true }

        viewModel.connectToDevice(PRINTER)
        // connectToDevice completes asynchronously, so the test waits for onConnectFailed before
        // reading state.
        until { failed }
        assertEquals("read failed, socket might closed or timeout", viewModel.state.value.errorMessage)
        assertEquals(1, viewModel.state.value.errorCount)
        // A failed connect leaves the session with no socket, and errorCount rises by one for each
        // failure, so the next one makes it 2.
        assertNull(session.socket)

        // A malformed address also fails; its message includes the address, and it is logged as
        // connect_error after the earlier connect_failure.
        viewModel.connectToDevice("not an address")
        until { viewModel.state.value.errorCount == 2 }
        assertTrue(viewModel.state.value.errorMessage!!.contains("not an address"))
        assertEquals(listOf("bluetooth_printer_connect_failure", "bluetooth_printer_connect_error"), events)
    }

    @Test
    fun stateFollowsAdapterPageAndAclBroadcasts() {
        // Setting readyState is what makes isWebAppReady true in the state checked below.
        session.readyState.value = true
        context.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer))
        until { viewModel.state.value.isPairing }

        val state = viewModel.state.value
        assertEquals(true, state.isEnabled)
        assertTrue(state.isWebAppReady)
        assertEquals(listOf("Label printer", "Receipt printer"), state.pairedDevices.mapNotNull { it.name }.sorted())
        assertEquals(DeviceState.Connected, state.pairedDevices.first { it.address == PRINTER }.currentState)

        context.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer))
        until { !viewModel.state.value.isPairing }
        val device = viewModel.state.value.pairedDevices.first { it.address == PRINTER }
        assertEquals(DeviceState.Disconnected, device.currentState)
        // caller records which broadcast path set the disconnected state.
        assertEquals("BluetoothConnectionStateReceiver.ACTION_ACL_DISCONNECTED", device.caller)

        val stranger = context.getSystemService(BluetoothManager::class.java).adapter.getRemoteDevice("AA:AA:AA:AA:AA:AA")
        // An ACL_CONNECTED broadcast from a device outside the bonded set produces the not-paired
        // string as the error, not a state change.
        context.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, stranger))
        until { viewModel.state.value.errorMessage != null }
        assertEquals(context.getString(uk.co.alnolia.colleaguehub.R.string.bluetooth_not_paired), viewModel.state.value.errorMessage)
    }

    private companion object {
        const val PRINTER = "00:11:22:33:44:55"
    }
}
