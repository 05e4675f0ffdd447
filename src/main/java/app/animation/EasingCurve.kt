/*
 * Renames Compose's Easing type and its LinearEasing instance for this package.
 */
package app.animation

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.LinearEasing

typealias EasingCurve = Easing

val LinearCurve: EasingCurve = LinearEasing
