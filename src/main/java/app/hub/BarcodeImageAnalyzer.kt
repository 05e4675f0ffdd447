/*
 * Per frame, copies the luminance plane, decodes it, compares the code with the last one, posts a
 * new code, then always resets the reader and closes the frame.
 */
package app.hub

import android.os.Handler
import android.os.Looper
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

/**
 * Decodes the camera's frames with ZXing. Each new code is handed to the listener once, on the
 * main thread; every frame is closed so the camera can deliver the next one.
 */
class BarcodeImageAnalyzer(private val listener: (String) -> Unit) : ImageAnalysis.Analyzer {

    private val reader = MultiFormatReader()

    /**
     * Kept across frames; only a successful decode changes it.
     */
    private var lastCode: String? = null

    override fun analyze(image: ImageProxy) {
        try {
            // The first plane of a YUV_420_888 frame is its luminance, which is all ZXing reads.
            val plane = image.planes[0]
            // Copies the plane's remaining bytes, which moves the buffer's position to its end.
            val data = ByteArray(plane.buffer.remaining()).also { plane.buffer.get(it) }
            // The data width is rowStride and the crop is image.width, so padding bytes at the end
            // of each row are skipped.
            val source = PlanarYUVLuminanceSource(
                data, plane.rowStride, image.height, 0, 0, image.width, image.height, false
            )
            val code = reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
            // Reports changes only: the same code read on many frames in a row calls the listener
            // once, and frames without a code leave lastCode as it was.
            if (code != lastCode) {
                lastCode = code
                // The listener always runs on the main thread, after analyze has returned.
                Handler(Looper.getMainLooper()).post { listener(code) }
            }
        } catch (e: ReaderException) {
            // no barcode in this frame
        } finally {
            // reset clears the reader between frames; closing in finally releases every frame,
            // decoded or not, so the camera can deliver the next.
            reader.reset()
            image.close()
        }
    }
}
