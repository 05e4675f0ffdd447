/*
 * duration reads and writes durationMillis. addKeyframe is the infix "value at timeMs" as a plain
 * call, and it returns the entity so its easing can be chained.
 */
package app.animation

import androidx.compose.animation.core.KeyframesSpec

/** The receiver of a `keyframes { }` block for Float values. */
typealias KeyframeBuilder = KeyframesSpec.KeyframesSpecConfig<Float>

var KeyframeBuilder.duration: Int
    get() = durationMillis
    set(value) {
        durationMillis = value
    }

/** Adds [value] at [timeMs]; its easing is set with [KeyframeBuilder.using]. */
fun KeyframeBuilder.addKeyframe(timeMs: Int, value: Float): KeyframesSpec.KeyframeEntity<Float> = value at timeMs
