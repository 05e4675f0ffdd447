/*
 * Gives float-typed DimensionValue objects value equality: they are equal only when both are
 * FloatDimension with equal value and easing.
 */
package app.animation

class FloatDimension(value: Float?) : DimensionValue(value, DimensionType.Float) {
    override fun equals(other: Any?): Boolean {
        if (other is FloatDimension) {
            val dimension: DimensionValue = other
            if (dimension.value == value && dimension.easing == easing) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        val value = this.value
        // A null value hashes as 0, which keeps this hash consistent with equals.
        val valueHash = (value?.hashCode() ?: 0) * 31
        return easing.hashCode() + valueHash
    }
}
