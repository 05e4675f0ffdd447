/*
 * Checks the package's free helper functions. They cover code-to-name switches and their parsers,
 * hash combiners, string builders, a map filler and a null check. They also cover service-loader
 * lookups for the coroutine main dispatcher and the fallback exception handler, and result
 * builders that feed a sink. The opt-in is needed because the main dispatcher factory API is
 * internal to kotlinx.coroutines.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.core.util

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CodecHelpersTest {
    @Test
    fun enumNameSwitchesMapCodesToNamesAndBack() {
        // Every unit code from 1 to 9 survives a round trip through its name and back.
        assertEquals((1..9).toList(), (1..9).map { parseUnit(unitName(it)) })
        assertEquals("cm", unitName(5))
        // Code 0 has no unit and comes back as the text null instead of throwing.
        assertEquals("null", unitName(0))
        assertEquals(listOf("meet", "slice", "null"), listOf(1, 2, 3).map(::spreadMethodName))
        assertEquals(listOf("SOURCE", "TRANSFORMED", "NONE"), listOf(1, 2, 3).map(::cacheSourceName))
        assertEquals("DATA_CACHE", stageName(3))
        assertEquals("SWITCH_TO_SOURCE_SERVICE", requestTypeName(2))
        assertEquals("INVALID_PAYLOAD", resultStatusName(4))
        assertEquals(2, parseGradientSpread("reflect"))
        // An unknown spread name throws, and parseUnit rejects a null name with a
        // NullPointerException.
        assertThrows(IllegalArgumentException::class.java) { parseGradientSpread("mirror") }
        assertThrows(NullPointerException::class.java) { parseUnit(null) }
    }

    @Test
    fun hashingAndStringHelpers() {
        assertEquals(31, combineFloatHash(0f, 1, 31))
        assertEquals(186, combineLongHash(5L, 1, 31))
        // A null part is written as the text null, as in string concatenation.
        assertEquals("anullb", concatThree("a", null, "b"))
        assertEquals("id7", concatWithInt("id", 7))
        val builder = StringBuilder("w=")
        assertEquals("w=1.5x", appendFloatAndChar(builder, 1.5f, 'x'))
        val map = HashMap<String?, Int>()
        // A later put overwrites an earlier one with the same key, so a ends at 3, and the null
        // key is kept.
        putFourEntries(1, map, "a", 2, "b", 3, "a", 4, null)
        assertEquals(mapOf("a" to 3, "b" to 2, null to 4), map)
        // A zero flag throws with the parameter name in the message; a non-zero flag returns
        // normally.
        val npe = assertThrows(NullPointerException::class.java) { throwIfNull(0, "view") }
        assertTrue(npe.message!!.contains("parameter view"))
        throwIfNull(1, "view")
    }

    @Test
    fun serviceLoadingGivesTheMainDispatcherAndFallbackHandler() {
        // Exactly one main dispatcher factory is found, and its dispatcher runs queued work once
        // the main looper is idled.
        val factories = loadServiceProviders().asSequence().toList()
        val main = factories.single().createDispatcher(factories)
        var ran = false
        main.dispatch(kotlin.coroutines.EmptyCoroutineContext, Runnable { ran = true })
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ran)
        assertFalse(main.isDispatchNeeded(kotlin.coroutines.EmptyCoroutineContext).not())
        val handled = ArrayList<Throwable>()
        // The fallback handler passes the error to the current thread's uncaught handler, which
        // the test captures here.
        Thread.currentThread().uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> handled.add(e) }
        val error = IllegalStateException("boom")
        loadFallbackProviders().next().handleException(kotlin.coroutines.EmptyCoroutineContext, error)
        assertSame(error, handled.single())
    }

    @Test
    fun resultHelpersPassTheBuiltValueToTheSink() {
        val sink = result.ParsedResult.sinkFor("range")
        // The sink receives the range 1..4 built from the two Easings values.
        assertEquals(listOf(1..4), buildResultRange(Easings(1, 4), sink).values)
        val parsed = buildResultWithParams(2, 5, 9, result.ParsedResult.sinkFor("p"))
        assertEquals(listOf(listOf(2, 5, 9)), parsed.values)
        // The local name at attribute index 0, switch, maps to the SWITCH element's ordinal.
        assertEquals(svg.SvgElement.SWITCH.ordinal, localNameOrdinal(
            org.xml.sax.helpers.AttributesImpl().apply { addAttribute("", "switch", "switch", "CDATA", "") }, 0))
    }
}
