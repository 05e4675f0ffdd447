/*
 * Makes duration, delay and easing the whole identity of a key, and builds a DefaultGridCellSpan
 * from those same three values.
 */
package app.animation

class GridCellKey(val duration: Int, val delay: Int, val easing: EasingCurve) : FutureTransform {
    override fun equals(other: Any?): Boolean {
        var equal = false
        if (other is GridCellKey) {
            if (other.duration == duration && other.delay == delay && other.easing == easing) {
                equal = true
            }
        }
        return equal
    }

    /**
     * For example, duration 300 and delay 50 give (easing hash + 9300) * 31 + 50.
     */
    override fun hashCode(): Int = (easing.hashCode() + duration * 31) * 31 + delay

    override fun vectorize(typeConverter: ValueConverter): GridCellSpan =
            DefaultGridCellSpan(this.duration, this.delay, this.easing)
}
