/*
 * Converts colors between two RGB color spaces in three steps: it linearises each channel with the
 * source transfer curve, applies one precomputed 3x3 matrix, and re-encodes with the target's
 * inverse transfer. The init block builds that matrix once from the source's inverseTransform and
 * the target's transform. When the two white points differ, it first adapts each side to D50 with
 * the Bradford matrix. convert then reuses the same matrix for every color.
 */
package app.graphics.color

import androidx.compose.ui.graphics.Color
import app.connection.ui.ColorStandards

internal class ColorSpaceConnector(
    val source: RgbColorSpace,
    val target: RgbColorSpace,
    renderIntent: Int
) : FutureTransform(target, source, target, null) {

    private val transform: FloatArray

    init {
        val srcWhite = source.whitePoint
        val dstWhite = target.whitePoint
        val offsets = ColorMath.isSame(srcWhite, dstWhite)
        var srcMatrix = source.inverseTransform
        var dstMatrix = target.transform

        // Equal white points need no chromatic adaptation, so the two matrices are simply
        // multiplied.
        if (offsets) {
            transform = ColorMath.multiply(dstMatrix, srcMatrix)
        } else {
            val srcXyz = srcWhite.toXyz()
            val isVpp = dstWhite.toXyz()
            if (!ColorMath.isSame(srcWhite, ColorStandards.D50)) {
                val adapt = ChromaticAdaptation.BRADFORD.matrix
                val cp = ColorStandards.D50_XYZ.copyOf(3)
                // A source whose white is not D50 gets a Bradford step from its white to D50
                // folded into its matrix.
                val adapted = ColorMath.adapt(adapt, srcXyz, cp)
                srcMatrix = ColorMath.multiply(adapted, srcMatrix)
            }
            if (!ColorMath.isSame(dstWhite, ColorStandards.D50)) {
                val adapt = ChromaticAdaptation.BRADFORD.matrix
                val cp = ColorStandards.D50_XYZ.copyOf(3)
                val adapted = ColorMath.adapt(adapt, isVpp, cp)
                val combined = ColorMath.multiply(adapted, target.inverseTransform)
                // The target side is adapted from D50 back to its own white by inverting the
                // combined adapted matrix.
                dstMatrix = ColorMath.invert(combined)
            }
            // Intent 3 scales each channel by the ratio of source white XYZ to target white XYZ;
            // equal whites give factors of 1.
            if (renderIntent == 3) {
                val scale = FloatArray(3)
                scale[0] = srcXyz[0] / isVpp[0]
                scale[1] = srcXyz[1] / isVpp[1]
                scale[2] = srcXyz[2] / isVpp[2]
                srcMatrix = ColorMath.scale(scale, srcMatrix)
            }
            transform = ColorMath.multiply(dstMatrix, srcMatrix)
        }
    }

    /**
     * The alpha channel l passes through unchanged, and the result is the packed value of a Color
     * in the target space.
     */
    override fun convert(async: Float, t: Float, c: Float, l: Float): Long {
        val _async = source.transfer.evaluate(async.toDouble()).toFloat()
        val _t = source.transfer.evaluate(t.toDouble()).toFloat()
        val _c = source.transfer.evaluate(c.toDouble()).toFloat()
        val tx = ColorMath.transformX(transform, _async, _t, _c)
        val ty = ColorMath.transformY(transform, _async, _t, _c)
        val tz = ColorMath.transformZ(transform, _async, _t, _c)
        val dx = target.inverseTransfer.evaluate(tx.toDouble()).toFloat()
        val dy = target.inverseTransfer.evaluate(ty.toDouble()).toFloat()
        val dz = target.inverseTransfer.evaluate(tz.toDouble()).toFloat()
        return Color(dx, dy, dz, l, target).value.toLong()
    }
}
