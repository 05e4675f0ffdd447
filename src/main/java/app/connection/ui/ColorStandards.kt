/*
 * Shared D50 constants: the Compose white point and its XYZ with Y normalised to 1.
 */
package app.connection.ui

import androidx.compose.ui.graphics.colorspace.Illuminant
import androidx.compose.ui.graphics.colorspace.WhitePoint

/** The D50 illuminant, the profile connection space's white. */
object ColorStandards {
    val D50: WhitePoint = Illuminant.D50
    val D50_XYZ = floatArrayOf(0.964212f, 1.0f, 0.825188f)
}
