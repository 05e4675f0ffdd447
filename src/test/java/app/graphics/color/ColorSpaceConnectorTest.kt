/*
 * Compares ColorSpaceConnector and TransferCurveLambda with Compose's own connect transforms and
 * transfer functions. Each converted color is packed into a Color long and checked channel by
 * channel within 1e-3. The clamping tests check that values outside a space's range are held to
 * its ends.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.graphics.color

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.colorspace.ColorSpaces
import androidx.compose.ui.graphics.colorspace.RenderIntent
import androidx.compose.ui.graphics.colorspace.connect
import org.junit.Assert.assertEquals
import org.junit.Test

class ColorSpaceConnectorTest {
    /**
     * Unpacks the packed long as a Color and checks red, green and blue within 1e-3; alpha and
     * color space are checked separately where they matter.
     */
    private fun assertColor(expected: FloatArray, packed: Long) {
        val color = Color(packed.toULong())
        assertEquals(expected[0], color.red, 1e-3f)
        assertEquals(expected[1], color.green, 1e-3f)
        assertEquals(expected[2], color.blue, 1e-3f)
    }

    @Test
    fun srgbRedConvertsToDisplayP3() {
        // Intent kind 1 converts into Display P3 and packs the result with that space and the
        // alpha given.
        val packed = ColorSpaceConnector(ColorSpaces.Srgb, ColorSpaces.DisplayP3, 1).convert(1f, 0f, 0f, 0.5f)
        assertEquals(ColorSpaces.DisplayP3, Color(packed.toULong()).colorSpace)
        assertEquals(0.5f, Color(packed.toULong()).alpha, 1e-3f)
        // sRGB red lies inside P3: about (0.917, 0.200, 0.139)
        assertColor(ColorSpaces.Srgb.connect(ColorSpaces.DisplayP3).transform(1f, 0f, 0f), packed)
    }

    @Test
    fun anotherWhitePointIsAdaptedThroughD50AndScaledForTheAbsoluteIntent() {
        val rgb = floatArrayOf(0.2f, 0.6f, 0.4f)
        // sRGB and ACES have different white points, so the result must match connect's
        // adaptation; kind 1 matches the relative intent and kind 3 the absolute one.
        val relative = ColorSpaceConnector(ColorSpaces.Srgb, ColorSpaces.Aces, 1).convert(rgb[0], rgb[1], rgb[2], 1f)
        assertColor(ColorSpaces.Srgb.connect(ColorSpaces.Aces, RenderIntent.Relative).transform(rgb[0], rgb[1], rgb[2]), relative)
        val absolute = ColorSpaceConnector(ColorSpaces.Srgb, ColorSpaces.Aces, 3).convert(rgb[0], rgb[1], rgb[2], 1f)
        assertColor(ColorSpaces.Srgb.connect(ColorSpaces.Aces, RenderIntent.Absolute).transform(rgb[0], rgb[1], rgb[2]), absolute)
    }

    @Test
    fun transferCurvesAreClampedToTheSpaceRange() {
        // kind 0 clamps the input before linearising, other kinds clamp the encoded output
        assertEquals(1.0, TransferCurveLambda(ColorSpaces.Srgb, 0)(2.0), 1e-9)
        // With kind 1, the value below range comes out as 0, the lower end of the range.
        assertEquals(0.0, TransferCurveLambda(ColorSpaces.Srgb, 1)(-0.5), 1e-9)
        // Inside the range, kind 0 gives exactly the space's eotf.
        assertEquals(ColorSpaces.Srgb.eotf(0.5), TransferCurveLambda(ColorSpaces.Srgb, 0)(0.5), 1e-9)
    }
}
