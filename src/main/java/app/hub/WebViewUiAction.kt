/*
 * Function object that runs one of a few activity UI changes, chosen by an integer action code.
 * Codes 0 and 1 make a change and return Unit. Code 0 shows the web view and bottom navigation,
 * hides the barcode and Bluetooth views and unlocks orientation, while code 1 calls
 * showBluetoothScreen. Any other code returns the toolbar view instead.
 */
package app.hub

import android.content.pm.ActivityInfo
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.WebViewActivity

class WebViewUiAction(
    val activity: WebViewActivity,
    val action: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (action) {
            0, 1 -> {
                perform()
                Unit
            }
            else -> activity.findViewById<Toolbar>(R.id.toolbar)
        }
    }

    fun perform() {
        when (action) {
            0 -> {
                activity.findViewById<View>(R.id.appwebview).visibility = View.VISIBLE
                activity.findViewById<View>(R.id.bottom_nav_web).visibility = View.VISIBLE
                activity.findViewById<ImageView>(R.id.barcodeImage).visibility = View.GONE
                activity.findViewById<TextView>(R.id.barcodeText).visibility = View.GONE
                activity.findViewById<View>(R.id.bluetooth_screen).visibility = View.GONE
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
            else -> WebViewActivity.showBluetoothScreen(activity)
        }
    }
}
