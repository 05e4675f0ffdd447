/*
 * Returns the MotionDurationScale factor in the coroutine context, or 1 when none is set, and
 * throws IllegalStateException when it is negative.
 */
package motion

import androidx.compose.ui.MotionDurationScale
import kotlin.coroutines.CoroutineContext

/** The animation duration scale of [context]; 1 when it sets none. */
fun durationScaleOf(context: CoroutineContext): Float {
    val scale = context[MotionDurationScale]?.scaleFactor ?: 1f
    check(scale >= 0f)
    return scale
}
