/*
 * Lists the paired Bluetooth printers in a Compose UI hosted inside the bluetooth_screen XML
 * layout, using a BluetoothViewModel shared at activity scope. The fragment puts PrinterList into
 * the layout's ComposeView and hands it a callback that launches the system request to turn
 * Bluetooth on. A RESULT_OK from that request makes the controller refresh its paired devices.
 * When the host activity's intent has useBluetoothPrinting set, onViewCreated asks for permissions
 * and refreshes the list once they are granted. PrinterList renders the view model's state and
 * turns a tap on a row into connectToDevice with that device's address.
 */
package uk.co.alnolia.colleaguehub.main.bluetooth

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import bluetooth.BluetoothViewModel
import bluetooth.DeviceState
import bluetooth.MaryAnneFonts
import uk.co.alnolia.colleaguehub.R

class BluetoothFragment : Fragment() {
    val viewModel: BluetoothViewModel by activityViewModels()
    /**
     * Registered as a property initializer, so the launcher exists before the fragment is created,
     * as registerForActivityResult requires; each later launch delivers its result to this
     * callback.
     */
    val enableBluetoothLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                Log.i("BT", "Bluetooth enabled okay")
                // Only RESULT_OK refreshes; if the user declines the request, nothing is
                // refreshed.
                viewModel.bluetoothController.updatePairedDevices()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FragmentInjector.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView: View = inflater.inflate(R.layout.bluetooth_screen, container, false)

        val composeView = rootView.findViewById<ComposeView>(R.id.composeView)
        composeView.setContent {
            // A new ACTION_REQUEST_ENABLE intent is built on each tap of the enable text.
            PrinterList(viewModel) { enableBluetoothLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)) }
        }
        return rootView
    }

    /**
     * A web app that prints asks for BLUETOOTH_CONNECT (code 400), then its paired printers are
     * listed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (requireActivity().intent.getBooleanExtra("useBluetoothPrinting", false)) {
            val controller = viewModel.bluetoothController
            // The denial callback is empty, so a refusal leaves the list as it is and shows no
            // message.
            controller.permissionRequestService.requestPermissions(requireActivity(), 400, { controller.updatePairedDevices() }, {})
        }
    }
}

/**
 * The paired printers (a tap connects one), whether Bluetooth is off, and the last error.
 */
@Composable
private fun PrinterList(viewModel: BluetoothViewModel, onEnableBluetooth: () -> Unit) {
    // Collection pauses while the lifecycle is below STARTED, and each new state recomposes the
    // screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val text = TextStyle(fontFamily = MaryAnneFonts.maryAnneFontFamily, fontSize = 16.sp)
    val bold = text.copy(fontWeight = FontWeight.Bold)
    Column(Modifier.fillMaxSize().background(Color.White).padding(16.dp)) {
        BasicText(stringResource(R.string.bluetooth_title), Modifier.padding(bottom = 8.dp), bold.copy(fontSize = 20.sp))
        // Only an explicit false shows the enable prompt; any other value falls through to the
        // empty-list check, so the no-devices text appears only while Bluetooth is not reported
        // off.
        if (state.isEnabled == false) {
            BasicText(stringResource(R.string.bluetooth_disabled), style = text)
            BasicText(stringResource(R.string.bluetooth_enable), Modifier.clickable(onClick = onEnableBluetooth).padding(vertical = 12.dp), bold)
        } else if (state.pairedDevices.isEmpty()) {
            BasicText(stringResource(R.string.bluetooth_no_devices), style = text)
        }
        // The error line sits between the status text and the list, and it shows whichever branch
        // above ran.
        state.errorMessage?.let { BasicText(it, Modifier.padding(vertical = 8.dp), text.copy(color = Color.Red)) }
        LazyColumn {
            items(state.pairedDevices) { device ->
                Column(Modifier.fillMaxWidth().clickable { viewModel.connectToDevice(device.address) }.padding(vertical = 12.dp)) {
                    // An unnamed device is titled by its address, so while it is not connected the
                    // address appears on both lines.
                    BasicText(device.name ?: device.address, style = bold)
                    BasicText(if (device.currentState == DeviceState.Connected) stringResource(R.string.bluetooth_connected) else device.address, style = text)
                }
            }
        }
    }
}
