/*
 * One shared object, so every user reads the same easing instance.
 */
package app.motion

import androidx.compose.animation.core.CubicBezierEasing

object MotionCurves {
    /** The easing of the circular progress indicator's head and tail keyframes. */
    val KEYFRAME_EASING = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
}
