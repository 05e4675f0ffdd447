/*
 * Interpolates an animation vector between keyframes keyed by millisecond timestamps, easing each
 * segment with the curve stored on the keyframe that starts it, with no delay. Velocity is
 * estimated from the value change over the last millisecond. Both methods write into the same two
 * lazily created vectors, so a returned vector is overwritten by the next call.
 */
package app.animation

class KeyframesSpecImpl(
    val keyframes: LinkedHashMap<Int, Pair<AnimationVector, EasingCurve>>,
    override val durationMillis: Int,
) : VectorizedDurationBasedAnimationSpec {
    override val delayMillis: Int
        get() = 0

    private lateinit var valueVector: AnimationVector
    private lateinit var velocityVector: AnimationVector

    override fun getValueFromNanos(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector,
    ): AnimationVector {
        // Nanoseconds are truncated to whole milliseconds and clamped to the range from 0 to the
        // duration; 1,500,000 ns gives 1 ms.
        val playTimeMillis = (playTimeNanos / 1_000_000L - delayMillis)
            .coerceIn(0L, durationMillis.toLong()).toInt()
        // An exact keyframe match is returned before the end and start checks, so a keyframe at
        // the duration overrides the target value.
        if (keyframes.containsKey(playTimeMillis)) {
            return keyframes.getValue(playTimeMillis).first
        }
        if (playTimeMillis >= durationMillis) {
            return targetValue
        }
        if (playTimeMillis <= 0) {
            return initialValue
        }

        // Find the closest keyframes before and after the current play time
        var startTime = 0
        var startValue = initialValue
        var endValue = targetValue
        var endTime = durationMillis
        var easing: EasingCurve = LinearCurve
        // The loop keeps the latest keyframe before the play time and the earliest after it, with
        // the initial and target values as defaults. With keyframes at 100 and 300 ms and a time
        // of 200 ms, the fraction is the start keyframe's easing applied to 0.5.
        for ((timestamp, keyframe) in keyframes) {
            if (playTimeMillis > timestamp && timestamp >= startTime) {
                startValue = keyframe.first
                easing = keyframe.second
                startTime = timestamp
            } else if (playTimeMillis < timestamp && timestamp <= endTime) {
                endValue = keyframe.first
                endTime = timestamp
            }
        }

        val fraction = easing.transform((playTimeMillis - startTime).toFloat() / (endTime - startTime))
        if (!::valueVector.isInitialized) {
            valueVector = initialValue.newVector()
            velocityVector = initialValue.newVector()
        }
        for (i in 0 until startValue.size) {
            val start = startValue[i]
            val end = endValue[i]
            // A fraction of 0 gives the start value and 1 gives the end value.
            valueVector[i] = end * fraction + (1 - fraction) * start
        }
        return valueVector
    }

    override fun getVelocityFromNanos(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector,
    ): AnimationVector {
        val playTimeMillis = (playTimeNanos / 1_000_000L - delayMillis)
            .coerceIn(0L, durationMillis.toLong())
        if (playTimeMillis <= 0L) {
            return initialVelocity
        }
        // The start value is copied, because the next call may return the same reused vector.
        val startValue = getValueFromNanos(
            (playTimeMillis - 1L) * 1_000_000L, initialValue, targetValue, initialVelocity
        ).copyVector()
        val endValue = getValueFromNanos(
            playTimeMillis * 1_000_000L, initialValue, targetValue, initialVelocity
        )
        if (!::valueVector.isInitialized) {
            valueVector = initialValue.newVector()
            velocityVector = initialValue.newVector()
        }
        for (i in 0 until startValue.size) {
            // The change over one millisecond times 1000 gives units per second: a change from 0.2
            // to 0.25 gives 50.
            velocityVector[i] = (endValue[i] - startValue[i]) * 1000f
        }
        return velocityVector
    }
}
