/*
 * Orders comparables opposite to compareTo by swapping operands; reversing returns the
 * natural-order singleton.
 */
package comparison

object ReverseOrderComparator : Comparator<Comparable<Any>> {

    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return b.compareTo(a)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return NaturalOrderComparator
    }
}
