/*
 * Suspending callback that switches the activity between its web content and an offline screen,
 * depending on connectivity. With a connection it shows the web view and bottom navigation and
 * hides the offline view. Without one it sets the Compose offline content and makes that view the
 * only one shown. In both cases the barcode image, barcode text and Bluetooth screen are hidden.
 */
package app.hub

import androidx.compose.ui.platform.ComposeView
import app.connection.ui.NotConnectedContent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentContainerView
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.WebViewActivity

class NoConnectionUpdater(val activity: WebViewActivity) : suspend (Boolean) -> Unit {

    override suspend fun invoke(hasInternetConnection: Boolean) {
        val baseFrameLayout = activity.findViewById<ComposeView>(R.id.noConnectionView)
        if (hasInternetConnection) {
            activity.findViewById<View>(R.id.appwebview).visibility = View.VISIBLE
            activity.findViewById<FragmentContainerView>(R.id.bottom_nav_web).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.barcodeImage).visibility = View.GONE
            activity.findViewById<TextView>(R.id.barcodeText).visibility = View.GONE
            activity.findViewById<View>(R.id.bluetooth_screen).visibility = View.GONE
            baseFrameLayout.visibility = View.GONE
            return
        }

        baseFrameLayout.apply {
            // The content is set again on every offline call, replacing any earlier composition in
            // this view.
            setContent {
                NotConnectedContent()
            }
            baseFrameLayout.visibility = View.VISIBLE
            activity.findViewById<View>(R.id.appwebview).visibility = View.GONE
            activity.findViewById<FragmentContainerView>(R.id.bottom_nav_web).visibility = View.GONE
            activity.findViewById<ImageView>(R.id.barcodeImage).visibility = View.GONE
            activity.findViewById<TextView>(R.id.barcodeText).visibility = View.GONE
            activity.findViewById<View>(R.id.bluetooth_screen).visibility = View.GONE
        }
    }
}
