/*
 * Checks the app's animation specs by sampling Float animations from 0 to 10 at chosen
 * milliseconds. The tests cover a delayed, eased tween, keyframes with per-keyframe easing and
 * velocity, and infinite repeats with restart, reverse and start offsets.
 */
package app.animation

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.VectorConverter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AnimationSpecsTest {
    @Suppress("UNCHECKED_CAST")
    private val floats = Float.VectorConverter as ValueConverter

    /**
     * Samples a vectorized spec at a time given in ms, animating from 0 to 10 and starting at
     * rest.
     */
    private fun VectorizedAnimationSpec.at(millis: Long) =
        (getValueFromNanos(millis * 1_000_000, AnimationVector1D(0f), AnimationVector1D(10f), AnimationVector1D(0f)) as AnimationVector1D).value

    @Test
    fun tweenWaitsForItsDelayThenFollowsItsEasing() {
        // This acts as a 100 ms tween after a 50 ms delay. At 20 ms the value is still 0, and at
        // 100 ms progress is (100 - 50) / 100, giving 5. Past the end the value is 10, and equal
        // arguments give equal keys.
        val tween = GridCellKey(100, 50, LinearEasing).vectorize(floats)
        assertEquals(0f, tween.at(20), 1e-4f)
        assertEquals(5f, tween.at(100), 1e-4f)
        assertEquals(10f, tween.at(400), 1e-4f)
        assertEquals(GridCellKey(100, 50, LinearEasing), GridCellKey(100, 50, LinearEasing))
    }

    @Test
    fun keyframesInterpolateWithTheEasingOfTheStartKeyframe() {
        val squared = Easing { it * it }
        val spec = KeyframesSpecImpl(linkedMapOf(100 to (AnimationVector1D(50f) as AnimationVector to squared)), 200)
        val target = AnimationVector1D(100f)
        fun at(millis: Long) =
            (spec.getValueFromNanos(millis * 1_000_000, AnimationVector1D(0f), target, AnimationVector1D(0f)) as AnimationVector1D).value
        assertEquals(25f, at(50), 1e-4f) // no keyframe before: linear from the initial value
        assertEquals(50f, at(100), 1e-4f) // exact keyframe
        assertEquals(62.5f, at(150), 1e-4f) // (150 - 100) / 100 = 0.5, squared 0.25
        assertEquals(100f, at(250), 1e-4f)
        // between keyframes: 24.5 at 49 ms to 25 at 50 ms, rising 500 per second
        val velocity = spec.getVelocityFromNanos(50_000_000, AnimationVector1D(0f), target, AnimationVector1D(0f))
        assertEquals(500f, (velocity as AnimationVector1D).value, 1f)
    }

    @Test
    fun infiniteRepeatableRestartsOrReversesAndStartsAtItsOffset() {
        val tween = GridCellKey(100, 0, LinearEasing)
        val restart = StartOffsetSpec(tween, 0, 0L).vectorize(floats)
        assertTrue(restart.isInfinite)
        // With restart, 130 ms is 30 ms into the second 100 ms pass, giving 3, and mode 1 reverses
        // that pass, giving 7. A 50 ms offset starts halfway, giving 5 at 0 ms, and a -50 ms
        // offset still gives 0 at 30 ms.
        assertEquals(3f, restart.at(130), 1e-4f)
        assertEquals(7f, StartOffsetSpec(tween, 1, 0L).vectorize(floats).at(130), 1e-4f)
        assertEquals(5f, StartOffsetSpec(tween, 0, 50_000_000L).vectorize(floats).at(0), 1e-4f)
        assertEquals(0f, StartOffsetSpec(tween, 0, -50_000_000L).vectorize(floats).at(30), 1e-4f)
    }
}
