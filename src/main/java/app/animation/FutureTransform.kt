/*
 * Fixes Compose's converter and spec types to values of any type held as AnimationVector, and
 * several names alias the same type. For example, VectorConverter is ValueConverter and
 * GridCellSpan is the duration-based spec. FutureTransform and AnimationSpec both vectorize
 * through such a converter. fromVector maps a vector back to a value.
 */
package app.animation

import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.animation.core.VectorizedTweenSpec

typealias ValueConverter = TwoWayConverter<Any?, AnimationVector>
typealias VectorConverter = ValueConverter
typealias GridCellSpan = androidx.compose.animation.core.VectorizedDurationBasedAnimationSpec<AnimationVector>
typealias VectorizedDurationBasedAnimationSpec = GridCellSpan
typealias VectorizedAnimationSpec = androidx.compose.animation.core.VectorizedAnimationSpec<AnimationVector>
typealias DefaultGridCellSpan = VectorizedTweenSpec<AnimationVector>

/** A duration-based spec (tween, keyframes) that builds its vectorized form for a converter. */
interface FutureTransform {
    fun vectorize(typeConverter: ValueConverter): GridCellSpan
}

/** A spec that builds its vectorized form for a converter. */
interface AnimationSpec {
    fun vectorize(converter: VectorConverter): VectorizedAnimationSpec
}

fun ValueConverter.fromVector(vector: AnimationVector): Any? = convertFromVector(vector)
