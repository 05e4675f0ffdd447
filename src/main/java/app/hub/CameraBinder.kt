/*
 * Runnable that binds a camera preview and an image analyzer to the activity's lifecycle once the
 * camera provider future resolves. It unbinds everything first, prefers the back lens, falls back
 * to the front lens and throws if neither exists. The preview aspect ratio comes from the
 * display's real size. Frames go to the given analyzer on the host's camera executor, and only the
 * latest frame is kept when analysis lags.
 */
package app.hub

import android.util.DisplayMetrics
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageAnalysis.Analyzer as ImageAnalyzer
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import com.google.common.util.concurrent.ListenableFuture
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import uk.co.alnolia.colleaguehub.main.WebViewActivity

class CameraBinder(
    val cameraFutureProvider: ListenableFuture<ProcessCameraProvider>,
    val host: CameraHost,
    val previewView: PreviewView,
    val imageAnalyzer: ImageAnalyzer,
    val activityLifecycleOwner: WebViewActivity,
) : Runnable {
   override fun run() {
      // get() blocks the calling thread until the future completes, and rethrows any failure
      // wrapped in an ExecutionException.
      val cameraProvider = cameraFutureProvider.get()

      // Unbind use cases before rebinding
      cameraProvider.unbindAll()

      val cameraSelector = CameraSelector.Builder().apply {
         when {
            cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) -> requireLensFacing(CameraSelector.LENS_FACING_BACK)
            cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) -> requireLensFacing(CameraSelector.LENS_FACING_FRONT)
            else -> throw IllegalStateException("Back and front camera are unavailable")
         }
      }.build()

      val dm = DisplayMetrics()
      previewView.display.getRealMetrics(dm)
      val width = dm.widthPixels
      val height = dm.heightPixels
      // Pick whichever of 4:3 and 16:9 is closer to the screen's ratio
      val previewRatio = ln(max(width, height).toDouble() / min(width, height))
      // Log ratios measure closeness by factor. For a 1080x2400 screen, ln(2.22)=0.80, against
      // 0.29 for 4:3 and 0.58 for 16:9, so 16:9 is chosen. A tie goes to 4:3 because of the <=.
      val screenAspectRatio =
         if (abs(previewRatio - ln(4.0 / 3.0)) <= abs(previewRatio - ln(16.0 / 9.0))) AspectRatio.RATIO_4_3
         else AspectRatio.RATIO_16_9

      val preview = Preview.Builder()
         .setTargetAspectRatio(screenAspectRatio)
         .setTargetRotation(previewView.display.rotation)
         .build()

      preview.setSurfaceProvider(previewView.surfaceProvider)

      val analysis = ImageAnalysis.Builder()
         .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
         .build()
      analysis.setAnalyzer(host.cameraExecutor, imageAnalyzer)

      // Because unbindAll ran first, repeated runs replace the use cases rather than add to them,
      // and the camera follows the activity's lifecycle.
      cameraProvider.bindToLifecycle(activityLifecycleOwner, cameraSelector, preview, analysis)
   }
}
