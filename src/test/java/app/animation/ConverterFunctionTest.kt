/*
 * Tests ConverterFunction by id. Each even id turns a value into an animation vector and the next
 * odd id turns it back. Ids 2 and 3 drive a Dp tween, and ids 24 and 25 fill keyframe specs for a
 * progress animation that rises to 290.
 */
package app.animation

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.TargetBasedAnimation
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import app.motion.MotionCurves
import org.junit.Assert.assertEquals
import org.junit.Test

class ConverterFunctionTest {
    @Test
    fun eachConverterRoundTrips() {
        // Pairs each to-vector id with a sample value: Dp offset, Dp, Float, Int offset and size,
        // Int, Offset, Rect and Size, including negatives and fractions.
        val values = listOf(
            0 to DpOffset(1.5.dp, (-2).dp), 2 to 3.5.dp, 4 to 2.25f, 6 to IntOffset(3, -4), 8 to IntSize(7, 9),
            10 to 42, 12 to Offset(1.5f, -2.5f), 14 to Rect(1f, 2f, 3f, 4f), 16 to Size(5f, 6f),
        )
        for ((toVector, value) in values) {
            val vector = ConverterFunction(toVector)(value)
            // Round trip: id n encodes and id n + 1 decodes, which must give back the original
            // value.
            assertEquals("id $toVector", value, ConverterFunction(toVector + 1)(vector))
        }
        assertEquals(AnimationVector2D(3f, -4f), ConverterFunction(6)(IntOffset(3, -4)))
        // back to IntOffset the vector is rounded
        assertEquals(IntOffset(3, -4), ConverterFunction(7)(AnimationVector2D(2.6f, -4.4f)))
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun dpConverterDrivesAnAnimation() {
        val dp = TwoWayConverter(ConverterFunction(2) as (androidx.compose.ui.unit.Dp) -> AnimationVector1D, ConverterFunction(3) as (AnimationVector1D) -> androidx.compose.ui.unit.Dp)
        // A 100 ms tween from 0 dp to 10 dp through the id 2 and 3 converters must reach 10 dp at
        // 100 ms.
        val animation = TargetBasedAnimation(tween(100), dp, 0.dp, 10.dp)
        assertEquals(10.dp, animation.getValueFromNanos(100_000_000))
    }

    @Test
    fun progressKeyframesRiseTo290() {
        // Calls ConverterFunction(id) on the keyframes builder, which adds that id's keyframes.
        fun spec(id: Int) = keyframes<Float> { ConverterFunction(id)(this) }.vectorize(Float.VectorConverter)
        fun at(id: Int, millis: Long) =
            spec(id).getValueFromNanos(millis * 1_000_000, AnimationVector1D(0f), AnimationVector1D(290f), AnimationVector1D(0f)).value
        // Id 24 lasts 1332 ms. It reaches the eased halfway value at 333 ms and the full 290 at
        // 666 ms, while id 25 runs the same rise 666 ms later.
        assertEquals(1332L * 1_000_000, spec(24).getDurationNanos(AnimationVector1D(0f), AnimationVector1D(290f), AnimationVector1D(0f)))
        assertEquals(290f * MotionCurves.KEYFRAME_EASING.transform(0.5f), at(24, 333), 0.5f)
        assertEquals(290f, at(24, 666), 1e-3f)
        assertEquals(0f, at(25, 333), 1e-3f) // id 25 holds 0 until 666 ms
        assertEquals(290f * MotionCurves.KEYFRAME_EASING.transform(0.5f), at(25, 999), 0.5f)
    }
}
