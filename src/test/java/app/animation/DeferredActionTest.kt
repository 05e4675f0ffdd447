/*
 * Suppresses visibility checks so the test can reach internal members. It then checks that
 * DeferredAction leaves a repeating animation state alone when the values are unchanged and
 * restarts it when they are new.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.animation

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.VectorConverter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class DeferredActionTest {
    @Suppress("UNCHECKED_CAST")
    private val floats = Float.VectorConverter as ValueConverter

    @Test
    fun newValuesRestartTheInfiniteAnimation() {
        val spec = StartOffsetSpec(GridCellKey(100, 0, LinearEasing), 0, 0L)
        val transition = RepeatingTransition()
        val state = RepeatingAnimationState(0f, 10f, floats, spec, transition)
        // Marks the state finished, so the test can see the restart reset isFinished.
        state.isFinished = true
        val animation = state.animation

        DeferredAction(0f, state, 10f, spec)() // same values: nothing changes
        assertSame(animation, state.animation)
        assertFalse(transition.refreshRequested.value)

        // A new initial value of 5 and target of 20 replace the animation, request a refresh and
        // leave a start pending.
        DeferredAction(5f, state, 20f, spec)()
        assertEquals(5f, state.initialValue)
        assertEquals(20f, state.animation.targetValue)
        assertTrue(transition.refreshRequested.value)
        assertTrue(state.startPending)
        assertFalse(state.isFinished)
    }
}
