/*
 * Rewrites a restart's changed-flag word using two fixed masks.
 */
package app.connection.ui

/** The changed flags a restart lambda passes when it re-runs a composable (Compose runtime's updateChangedFlags). */
object ChangedFlags {
    private const val LOW_BITS = 0x12492492
    private const val HIGH_BITS = LOW_BITS shl 1
    private const val OTHER_BITS = (LOW_BITS or HIGH_BITS).inv()

    /** Turns each parameter's "different" state into "same", since the arguments are the ones already composed. */
    fun update(flags: Int): Int {
        val lowBits = flags and LOW_BITS
        val highBits = flags and HIGH_BITS
        // High-mask bits shift down one place and low-mask bits stay. A high bit survives only
        // where its low neighbour was also set, so flags equal to HIGH_BITS give LOW_BITS.
        return (flags and OTHER_BITS) or (highBits shr 1) or lowBits or ((lowBits shl 1) and highBits)
    }
}
