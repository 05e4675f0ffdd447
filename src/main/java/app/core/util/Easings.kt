/*
 * Collects two ints and an optional third into a list or a range.
 */
package app.core.util

/** Builds the value a result sink receives: the pair [start], [end] and an optional parameter. */
class Easings(private val start: Int, private val end: Int) {
    private var parameter: Int? = null

    fun setParameter(value: Int) {
        parameter = value
    }

    /**
     * The parameter appears only once set: start 2 and end 5 give [2, 5], and after
     * setParameter(7) they give [2, 5, 7].
     */
    fun build(): List<Int> = listOfNotNull(start, end, parameter)

    fun snapshot(): List<Int> = build()

    fun buildRange(): IntRange = start..end
}
