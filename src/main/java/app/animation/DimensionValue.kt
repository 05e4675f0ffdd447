/*
 * Holds a nullable float with its type. easing starts linear and can be reassigned.
 */
package app.animation

/** A keyframe value and the easing of the segment that starts at it. */
open class DimensionValue(val value: Float?, val type: DimensionType) {
    var easing: EasingCurve = LinearCurve
}

enum class DimensionType { Float }
