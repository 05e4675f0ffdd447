/*
 * Groups small top-level helpers: tables that turn small integer codes into constant names and
 * back, routines that push an Easings value into a ResultSink and finish it, hash and string
 * builders, and one-element provider iterators. Every Easings/ResultSink helper adds its value
 * first and calls finish second. They differ in which Easings method supplies the value (build,
 * snapshot or buildRange) and in whether they return finish's result or a sink from
 * ParsedResult.sinkFor. Each code-to-name table returns the text "null", not a null reference, for
 * any unlisted code.
 */
package app.core.util

import config.ResultSink
import fallbacks.FallbackProvider
import impl.DefaultFallbackProvider
import impl.DefaultServiceProvider
import java.util.Arrays
import java.util.HashMap
import java.util.ServiceConfigurationError
import org.xml.sax.Attributes
import providers.ServiceProvider
import result.ParsedResult
import svg.SvgElement
import types.UnexpectedType

/**
 * The value finish returns is dropped, and the sink handed back is the one ParsedResult.sinkFor
 * gives for s, so callers must continue with the returned sink rather than the one passed in.
 */
fun applyAndParseResult(easings: Easings, sink: ResultSink, s: String?): ResultSink {
    sink.add(easings.build())
    sink.finish()
    return ParsedResult.sinkFor( s )
}
fun checkNotNullCast(f: UnexpectedType?) {
    if (f != null) {
        throw ClassCastException()
    }
}

fun spreadMethodName(i: Int): String = when (i) {
    1 -> "meet"
    2 -> "slice"
    else -> "null"
}

/**
 * Inverse of parseUnit for codes 1 to 9: parseUnit("cm") gives 5 and unitName(5) gives "cm". A
 * code of 0 or 10 gives the text "null".
 */
fun unitName(i: Int): String = when (i) {
    1 -> "px"
    2 -> "em"
    3 -> "ex"
    4 -> "in"
    5 -> "cm"
    6 -> "mm"
    7 -> "pt"
    8 -> "pc"
    9 -> "percent"
    else -> "null"
}

fun cacheSourceName(i: Int): String = when (i) {
    1 -> "SOURCE"
    2 -> "TRANSFORMED"
    3 -> "NONE"
    else -> "null"
}

/**
 * Uses the same add-then-finish order as the result builders, but discards the finished value, so
 * it only matters for its effect on the sink.
 */
fun flushState(easings: Easings, sink: ResultSink) {
    sink.add(easings.build())
    sink.finish()

}

fun localNameOrdinal(attributes: Attributes, i: Int): Int {
    return SvgElement.fromName( attributes.getLocalName(i) ).ordinal
}

/**
 * Int arithmetic wraps on overflow instead of failing. With the Long version below, 5L hashes to
 * 5, so combineLongHash(5L, 1, 31) is (5 + 1) * 31 = 186.
 */
fun  combineFloatHash (f: Float, i: Int, i2: Int) : Int {
    return (f.hashCode() + i) * i2
}

fun combineLongHash (f: Long, i: Int, i2: Int) : Int {
    return (f.hashCode() + i) * i2
}


/**
 * Adds easings.snapshot() instead of build(), then returns what finish produces.
 */
fun buildResultFromState(easings: Easings, sink: ResultSink): ParsedResult {
    sink.add(easings.snapshot())
    return sink.finish()
}
fun buildResultDefault(easings: Easings, sink: ResultSink): ParsedResult {
    sink.add(easings.build())
    return sink.finish()
}
/**
 * Builds a fresh Easings from the first two parameters and applies param3 with setParameter before
 * build is called, so the built value is taken after the parameter is set.
 */
fun buildResultWithParams(param1: Int, param2: Int, param3: Int, sink: ResultSink): ParsedResult {
    val easings = Easings(param1, param2)
    easings.setParameter(param3)
    sink.add(easings.build())
    return sink.finish()
}

fun resultStatusName(code: Int): String = when (code) {
    1 -> "OK"
    2 -> "TRANSIENT_ERROR"
    3 -> "FATAL_ERROR"
    4 -> "INVALID_PAYLOAD"
    else -> "null"
}

fun concatWithInt(tag: String, value: Int): String {
    return StringBuilder(tag).append(value).toString()
}

/**
 * StringBuilder.append writes a null second or third argument as the four letters "null", so
 * concatThree("a", null, "b") gives "anullb".
 */
fun concatThree(first: String, second: String?, third: String?): String {
    return StringBuilder(first).append(second).append(third).toString()
}

/**
 * Appends to the caller's builder in place, so the builder keeps the added value and suffix after
 * return. The whole builder text is returned, not just the new part.
 */
fun appendFloatAndChar(builder: StringBuilder, value: Float, suffix: Char): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

/**
 * Not the reverse of spreadMethodName: here "pad" is 1, "reflect" 2 and "repeat" 3. Matching is
 * exact and case-sensitive, so "Pad" throws IllegalArgumentException, and null throws
 * NullPointerException.
 */
fun parseGradientSpread(s: String?): Int = when (s) {
    null -> throw NullPointerException("Name is null")
    "pad" -> 1
    "reflect" -> 2
    "repeat" -> 3
    else -> throw IllegalArgumentException("No enum constant com.caverock.androidsvg.SVG.GradientSpread.$s")
}

/**
 * Returns a one-element iterator over a newly built DefaultServiceProvider. Any Throwable from
 * that construction is rethrown as ServiceConfigurationError, keeping the message and cause.
 */
fun loadServiceProviders(): Iterator<ServiceProvider> {
    return try {
        Arrays.asList<ServiceProvider>(DefaultServiceProvider()).iterator()
    } catch (err: Throwable) {
        throw ServiceConfigurationError(err.message, err)
    }
}

fun parseUnit(s: String?): Int = when (s) {
    null -> throw NullPointerException("Name is null")
    "px" -> 1
    "em" -> 2
    "ex" -> 3
    "in" -> 4
    "cm" -> 5
    "mm" -> 6
    "pt" -> 7
    "pc" -> 8
    "percent" -> 9
    else -> throw IllegalArgumentException("No enum constant com.caverock.androidsvg.SVG.Unit.$s")
}

/**
 * buildRange counterpart of flushState; the finished value is discarded.
 */
fun flushRangeState(easings: Easings, sink: ResultSink) {
    sink.add(easings.buildRange())
    sink.finish()
}

fun buildResultRange(easings: Easings, sink: ResultSink): ParsedResult {
    sink.add(easings.buildRange())
    return sink.finish()
}

/**
 * buildRange counterpart of applyAndParseResult, with the same rule that the returned sink comes
 * from ParsedResult.sinkFor(s).
 */
fun applyAndParseResultRange(easings: Easings, sink: ResultSink, s: String?): ResultSink {
    sink.add(easings.buildRange())
    sink.finish()
    return ParsedResult.sinkFor( s )
}

fun stageName(code: Int): String = when (code) {
    1 -> "INITIALIZE"
    2 -> "RESOURCE_CACHE"
    3 -> "DATA_CACHE"
    4 -> "SOURCE"
    5 -> "ENCODE"
    6 -> "FINISHED"
    else -> "null"
}

fun throwClassCast(o: Any?) {
    throw ClassCastException()
}

fun loadFallbackProviders(): Iterator<FallbackProvider> {
    return try {
        Arrays.asList<FallbackProvider>(DefaultFallbackProvider()).iterator()
    } catch (err: Throwable) {
        throw ServiceConfigurationError(err.message, err)
    }
}

fun requestTypeName(code: Int): String = when (code) {
    1 -> "INITIALIZE"
    2 -> "SWITCH_TO_SOURCE_SERVICE"
    3 -> "DECODE_DATA"
    else -> "null"
}

/**
 * An i of zero counts as null and throws the parameter-null NullPointerException.
 */
fun throwIfNull(i: Int, paramName: String?) {
    if (i == 0) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, paramName.toString())
    }
}

/**
 * The puts run in order, so a repeated key keeps the later value: if key1 equals key3, val3 ends
 * up under it. HashMap also accepts a null key.
 */
fun putFourEntries(
    val1: Int, map: HashMap<String?, Int>,
    key1: String?, val2: Int,
    key2: String?, val3: Int,
    key3: String?, val4: Int,
    key4: String?
) {
    map.put(key1, val1)
    map.put(key2, val2)
    map.put(key3, val3)
    map.put(key4, val4)
}
