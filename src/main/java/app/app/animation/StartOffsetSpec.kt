/*
 * Pairs an inner spec with an offset type and an offset in nanoseconds. vectorize hands the
 * vectorized inner spec and both values to StillCaptureController, and equality and hashing use
 * all three values.
 */
package app.animation

class StartOffsetSpec(spec: FutureTransform, val offsetType: Int, offsetNanos: Long) : AnimationSpec {
    val spec: FutureTransform
    val offsetNanos: Long

    override fun vectorize(converter: VectorConverter): VectorizedAnimationSpec {
        return StillCaptureController(spec.vectorize(converter), offsetType, offsetNanos)
    }

    override fun equals(other: Any?): Boolean {
        return other is StartOffsetSpec &&
            other.spec == spec && other.offsetType == offsetType &&
            other.offsetNanos == offsetNanos
    }

    override fun hashCode(): Int {
        var result = spec.hashCode()
        result = 31 * result + offsetType.hashCode()
        result = 31 * result + offsetNanos.hashCode()
        return result
    }

    init {
        this.spec = spec
        this.offsetNanos = offsetNanos
    }
}
