/*
 * Base for colour conversions into a fixed destination space, keeping the spaces and the optional
 * matrix the conversion goes through.
 */
package app.graphics.color

import androidx.compose.ui.graphics.colorspace.ColorSpace

/** Converts colours into [destination]; [convert] returns the packed Color. */
abstract class FutureTransform(
    val destination: ColorSpace,
    val transformSource: ColorSpace,
    val transformDestination: ColorSpace,
    val matrix: FloatArray?,
) {
    abstract fun convert(r: Float, g: Float, b: Float, a: Float): Long
}
