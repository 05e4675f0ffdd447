/*
 * Keeps the state of an infinite transition. RepeatingTransition owns a growable array of its
 * animations plus Compose states for the running and refresh flags. Each RepeatingAnimationState
 * appends itself to its owner's array when constructed. AnimationState converts the start and
 * target values to vectors, vectorizes the spec, and derives the duration from those vectors.
 */
package app.animation

import androidx.compose.runtime.mutableStateOf

/** The animations of an infinite transition, advanced together on each frame (DispatchLambda kind 0). */
class RepeatingTransition {
    val animations = Animations()

    /** Long.MIN_VALUE until the first frame. */
    var startTimeNanos = Long.MIN_VALUE
    val isRunning = mutableStateOf(false)
    val refreshRequested = mutableStateOf(false)

    class Animations {
        var content: Array<Any?> = arrayOfNulls(16)
        var size = 0

        fun add(state: RepeatingAnimationState) {
            // Doubles the capacity when full, so the 17th add grows 16 slots to 32. Slots from
            // size onward stay null.
            if (size == content.size) content = content.copyOf(size * 2)
            content[size++] = state
        }
    }
}

/** One animation of a [RepeatingTransition]; it adds itself to [owner]. */
class RepeatingAnimationState(
    var initialValue: Any?,
    var targetValue: Any?,
    val typeConverter: VectorConverter,
    spec: StartOffsetSpec,
    val owner: RepeatingTransition,
) {
    val valueState = mutableStateOf(initialValue)
    /**
     * Built once from the constructor's values. Later assignments to initialValue or targetValue
     * do not rebuild it.
     */
    var animation = AnimationState(spec, typeConverter, initialValue, targetValue)
    var isFinished = false
    var startPending = false
    var playTimeOffsetNanos = 0L

    init {
        // init runs after the property initializers above, so the state is fully built when the
        // owner receives it.
        owner.animations.add(this)
    }
}

typealias AnimatableState = RepeatingAnimationState

/** An animation from [initialValue] to [targetValue] along [spec], in vector form. */
class AnimationState(spec: StartOffsetSpec, val converter: VectorConverter, initialValue: Any?, val targetValue: Any?) {
    val vectorizedSpec = spec.vectorize(converter)
    val initialValueVector = converter.convertToVector(initialValue)
    val targetValueVector = converter.convertToVector(targetValue)
    /**
     * A zeroed vector of the start value's size, so the duration is computed from rest.
     */
    val initialVelocityVector = initialValueVector.newVector()
    val durationNanos = vectorizedSpec.getDurationNanos(initialValueVector, targetValueVector, initialVelocityVector)
}
