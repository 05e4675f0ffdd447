/*
 * Checks that NaturalOrderComparator sorts by each value's own compareTo, that
 * ReverseOrderComparator and reversed() flip that order, and that reversing twice returns the same
 * object.
 */
package comparison

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NaturalOrderComparatorTest {
    @Suppress("UNCHECKED_CAST")
    private fun sort(values: List<Any>, comparator: Comparator<Comparable<Any>>) =
        (values as List<Comparable<Any>>).sortedWith(comparator)

    @Test
    fun ordersByTheValuesOwnCompareToAndReverses() {
        // strings by their own order (digits before capitals before lower case), numbers by value
        assertEquals(listOf("10", "9", "B", "a"), sort(listOf("a", "10", "B", "9"), NaturalOrderComparator))
        // Integers compare by value, giving 2, 9, 10, unlike the strings above, where "10" sorts
        // before "9".
        assertEquals(listOf(2, 9, 10), sort(listOf(10, 2, 9), NaturalOrderComparator))
        assertEquals(listOf("a", "B", "9", "10"), sort(listOf("9", "a", "10", "B"), ReverseOrderComparator))
        assertEquals(listOf(10.5, 9.0, 2.25), sort(listOf(2.25, 10.5, 9.0), NaturalOrderComparator.reversed()))
        // assertSame requires the very singleton back, not an equal copy.
        assertSame(NaturalOrderComparator, NaturalOrderComparator.reversed().reversed())
    }
}
