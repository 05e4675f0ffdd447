/*
 * Calls CompositionLocalDefault's default-value producers directly, both by name and by index, and
 * checks what each yields. The cases cover null, zero, false and true values, a fresh map on every
 * call, light-theme colours and a PathMeasure. They also cover a frame-clock context bound to the
 * main UI dispatcher, and locals with no default, which fail with an error naming them.
 */
package compose.locals

import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.platform.AndroidUiDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import runtime.ChoreographerFrameClock
import theme.ThemeColors
import theme.tokens.LightColorTokens

@RunWith(RobolectricTestRunner::class)
class CompositionLocalDefaultTest {
    @Test
    fun defaultsByIndex() {
        assertNull(CompositionLocalDefault.ColorDefault())
        assertEquals(0f, CompositionLocalDefault.FloatDefault())
        assertEquals(false, CompositionLocalDefault.BooleanDefault())
        // An instance built from an index is invoked just like the named defaults.
        assertEquals(true, CompositionLocalDefault(3)())
        // every call gives its own map
        assertNotSame(CompositionLocalDefault.MapDefault(), CompositionLocalDefault.MapDefault())
        val colors = CompositionLocalDefault.NullSlot() as ThemeColors
        assertEquals(LightColorTokens.Primary, colors.primary)
        // surfaceTint is checked against primary rather than against a token of its own.
        assertEquals(colors.primary, colors.surfaceTint)
        assertEquals(LightColorTokens.SurfaceContainerLowest, colors.surfaceContainerLowest)
        assertTrue(CompositionLocalDefault.PathMeasureDefault() is PathMeasure)
    }

    @Test
    fun localsThatMustBeProvidedFailWithTheirName() {
        val e = runCatching { CompositionLocalDefault.LocalDensity() }.exceptionOrNull()
        // Locals with no default throw when read, and the message names the local, so the missing
        // provider can be traced.
        assertEquals("CompositionLocal LocalDensity not present", e?.message)
        assertEquals("CompositionLocal LocalView not present", runCatching { CompositionLocalDefault.LocalView() }.exceptionOrNull()?.message)
    }

    @Test
    fun frameClockDefaultsUseTheMainThread() {
        val context = CompositionLocalDefault.LocalMonotonicFrameClock() as CoroutineContext
        // The context's interceptor is the same one AndroidUiDispatcher.Main uses, and the context
        // also carries a MonotonicFrameClock element.
        assertSame(AndroidUiDispatcher.Main[ContinuationInterceptor], context[ContinuationInterceptor])
        assertTrue(context[MonotonicFrameClock] != null)
        // Index 6 yields the ChoreographerFrameClock object itself, not a copy.
        assertSame(ChoreographerFrameClock, CompositionLocalDefault(6)())
    }
}
