package uk.co.alnolia.colleaguehub.main.bluetooth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.connection.ui.FragmentInjector
import bluetooth.BluetoothViewModel
import uk.co.alnolia.colleaguehub.R

/**
 * Screen that inflates the Bluetooth layout and shares BluetoothViewModel with its host activity.
 */
class BluetoothFragment : Fragment() {
    val viewModel: BluetoothViewModel by activityViewModels()
    /**
     * The launcher has to be registered while the fragment is being constructed, because
     * registering it after the fragment starts throws. Only RESULT_OK is logged, and a cancelled
     * request is ignored.
     */
    val registerForActivityResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                Log.i("BT", "Bluetooth enabled okay")
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs after super.onCreate here.
        FragmentInjector.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView: View = inflater.inflate(R.layout.bluetooth_screen, container, false)

        val composeView = rootView.findViewById<ComposeView>(R.id.composeView)
        return rootView
    }
}
