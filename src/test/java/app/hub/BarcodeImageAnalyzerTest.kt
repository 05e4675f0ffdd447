/*
 * Feeds BarcodeImageAnalyzer a short run of generated camera frames and checks what reaches its
 * callback. Each frame is a barcode drawn by ZXing's MultiFormatWriter into one luminance plane,
 * so real barcode pixels reach the analyzer without a camera. The frames are, in order: a code,
 * the same code again, a blank frame and a second code. The test expects only the two distinct
 * codes, in order, and expects each frame to be closed exactly once.
 */
package app.hub

import android.graphics.ImageFormat
import android.graphics.Rect
import android.os.Looper
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BarcodeImageAnalyzerTest {

    /** A camera frame whose luminance plane is [luma]; counts its closes. */
    class Frame(private val luma: ByteArray, private val w: Int, private val h: Int) : ImageProxy {
        /**
         * Counts calls to close, so a frame closed twice or never shows a count other than 1.
         */
        var closed = 0
        private val plane = object : ImageProxy.PlaneProxy {
            override fun getRowStride() = w
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(luma)
        }
        override fun close() { closed++ }
        override fun getCropRect() = Rect(0, 0, w, h)
        override fun setCropRect(rect: Rect?) {}
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getHeight() = h
        override fun getWidth() = w
        override fun getPlanes() = arrayOf<ImageProxy.PlaneProxy>(plane)
        override fun getImageInfo(): ImageInfo = throw UnsupportedOperationException()
        override fun getImage() = null
    }

    private fun barcodeFrame(text: String, format: BarcodeFormat): Frame {
        val matrix = MultiFormatWriter().encode(text, format, 320, 160)
        // Dark modules become 0 and light ones 255, row by row. Index i is column i % width and
        // row i / width, which matches a row stride of w and a pixel stride of 1.
        val luma = ByteArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) 0 else 255.toByte()
        }
        return Frame(luma, matrix.width, matrix.height)
    }

    @Test
    fun eachCodeIsReportedOnceAndEveryFrameClosed() {
        val codes = mutableListOf<String>()
        val analyzer = BarcodeImageAnalyzer { codes += it }
        val first = barcodeFrame("5012345678900", BarcodeFormat.EAN_13)
        val again = barcodeFrame("5012345678900", BarcodeFormat.EAN_13)
        val blank = Frame(ByteArray(320 * 160) { 255.toByte() }, 320, 160)
        val next = barcodeFrame("STOCK-0042", BarcodeFormat.CODE_128)
        for (frame in listOf(first, again, blank, next)) analyzer.analyze(frame)
        // Runs the main looper's queued work, so any callback the analyzer posted there has run
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("5012345678900", "STOCK-0042"), codes)
        assertEquals(listOf(1, 1, 1, 1), listOf(first, again, blank, next).map { it.closed })
    }
}
