/*
 * Runs one of four WebView activity actions chosen by actionId, as a no-argument function so it
 * can be passed as a permission callback. Action 0 takes a photo for a file chooser, and action 1
 * answers the pending chooser with no file. Action 2 switches the screen to the barcode camera and
 * starts binding CameraX. Any other id shows the web view again.
 */
package app.hub

import android.content.Intent
import android.provider.MediaStore
import androidx.camera.view.PreviewView
import androidx.core.content.FileProvider
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentContainerView
import app.clicks.ClickAction
import androidx.camera.lifecycle.ProcessCameraProvider
import crashreporting.CrashReporter
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.WebViewActivity

class WebViewActions(private val actionId: Int, private val activity: WebViewActivity) : () -> Unit {

  override fun invoke() {
    when (actionId) {
      0 -> {
        val intent: Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Launches capture only if some activity can handle the intent; otherwise action 1 runs so
        // the page's chooser callback is still answered.
        if (intent.resolveActivity(activity.packageManager) != null) {
          var file: File? = null
          try {
            file = activity.createImageFile()
          } catch (e: IOException) {
            // capture continues without an output file
          }
          // The camera gets an output URI only when a file was created. The URI is shared through
          // the FileProvider whose authority is the package name and is kept on the activity so it
          // outlives this call.
          if (file != null) {
            activity.cameraImageUri =
              FileProvider.getUriForFile(activity, activity.packageName, file)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.cameraImageUri)
          }
          activity.resultLauncher.launch(intent)
        } else WebViewActions(1, activity)() // no camera app: the chooser is answered with nothing
      }
      1 -> {
        // Passing null tells the WebView the chooser was cancelled. Clearing the field stops a
        // later chooser from reusing a callback that has already been answered.
        activity.filePathCallback?.onReceiveValue(null)
        activity.filePathCallback = null
      }
      2 -> {
        activity.findViewById<android.view.View>(R.id.appwebview).visibility =
          android.view.View.GONE
        activity.findViewById<android.view.View>(R.id.bluetooth_screen).visibility =
          android.view.View.GONE
        activity.findViewById<android.widget.ImageView>(R.id.barcodeImage).visibility =
          android.view.View.VISIBLE
        activity.findViewById<android.widget.TextView>(R.id.barcodeText).visibility =
          android.view.View.VISIBLE
        val cameraBackButton: android.widget.Button = activity.findViewById(R.id.cameraBackButton)
        cameraBackButton.visibility = android.view.View.VISIBLE
        activity.findViewById<FragmentContainerView>(R.id.bottom_nav_web).visibility =
          android.view.View.GONE
        val previewView: PreviewView = activity.findViewById(R.id.cameraxPreview)
        previewView.visibility = android.view.View.VISIBLE
        // ClickAction 5 is attached to the back button each time the scanner screen opens.
        cameraBackButton.setOnClickListener(ClickAction(5, activity))
        val cameraModule = activity.cameraService
        val analyzer = BarcodeImageAnalyzer(BarcodeSuccessHandler(activity))
        val parentActivity = cameraModule.context
        try {
          val singleExecutor = Executors.newSingleThreadExecutor()
          // Stored on the camera service before the provider is requested, so the catch block can
          // shut it down if setup throws.
          cameraModule.executor = singleExecutor
          val cameraProviderFuture = ProcessCameraProvider.getInstance(parentActivity)
          val bindingConfig = CameraBinder(cameraProviderFuture, cameraModule, previewView, analyzer, activity)
          // bind the camera on the main thread once the provider is ready
          cameraProviderFuture.addListener(bindingConfig, ContextCompat.getMainExecutor(parentActivity))
        } catch (e: Exception) {
          CrashReporter.getInstance().recordException(e)
          cameraModule.executor?.shutdown()
        }
      }
      else -> {
        activity.showWebView()
      }
    }
  }

}
