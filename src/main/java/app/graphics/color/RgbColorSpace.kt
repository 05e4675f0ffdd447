/*
 * Exposes Compose's Rgb under other names. The matrix properties swap Compose's transform names,
 * the transfer properties wrap eotf and oetf as a TransferCurve, and the bounds read component 0
 * only. toXyz turns chromaticity x 0.25, y 0.5 into 0.5, 1, 0.5; y must not be 0.
 */
package app.graphics.color

import androidx.compose.ui.graphics.colorspace.Rgb
import androidx.compose.ui.graphics.colorspace.WhitePoint

/** An RGB colour space of Compose. */
typealias RgbColorSpace = Rgb

/** RGB to XYZ (Compose's transform). */
val RgbColorSpace.inverseTransform: FloatArray get() = getTransform()

/** XYZ to RGB (Compose's inverse transform). */
val RgbColorSpace.transform: FloatArray get() = getInverseTransform()

/** One transfer curve of an RGB colour space. */
fun interface TransferCurve {
    // Maps one Double value along the curve.
    fun evaluate(x: Double): Double
}

/** Encoded to linear (the EOTF); its input is clamped to the space's range. */
val RgbColorSpace.transfer: TransferCurve get() = TransferCurve { eotf(it) }

/** Linear to encoded (the OETF); its output is clamped to the space's range. */
val RgbColorSpace.inverseTransfer: TransferCurve get() = TransferCurve { oetf(it) }

/** The EOTF; TransferCurveLambda clamps its input. */
val RgbColorSpace.baseInverseTransfer: TransferCurve get() = transfer

/** The OETF; TransferCurveLambda clamps its output. */
val RgbColorSpace.baseTransfer: TransferCurve get() = inverseTransfer

/**
 * Component 0's minimum, widened to Double.
 */
val RgbColorSpace.lowerBound: Double get() = getMinValue(0).toDouble()
val RgbColorSpace.upperBound: Double get() = getMaxValue(0).toDouble()

/** The white point as XYZ with Y = 1. */
fun WhitePoint.toXyz(): FloatArray = floatArrayOf(x / y, 1f, (1f - x - y) / y)
