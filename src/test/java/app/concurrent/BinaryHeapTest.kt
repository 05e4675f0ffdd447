/*
 * Checks BinaryHeap by removing nodes at their own slots and then draining the root, with Timer
 * nodes ordered by their time.
 */
package app.concurrent

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import scheduler.HeapNode
import scheduler.HeapOwner

@RunWith(RobolectricTestRunner::class)
class BinaryHeapTest {
    /**
     * Minimal heap node: the heap sets owner and index as it moves the node, and ordering uses
     * only at.
     */
    class Timer(val at: Long) : HeapNode {
        override var owner: HeapOwner? = null
        override var index = -1
        override fun compareTo(other: HeapNode) = at.compareTo((other as Timer).at)
    }

    @Test
    fun popsInOrderAfterRemovals() {
        val heap = BinaryHeap()
        val timers = listOf(50L, 10L, 40L, 30L, 70L, 20L, 60L).map { Timer(it).also(heap::add) }
        assertEquals(7, heap.size())
        // each node knows its slot, so it is removed where it stands
        heap.removeAt(timers[2].index)
        heap.removeAt(timers[1].index)
        // A removed node is detached, with its owner cleared and its index reset to -1.
        assertNull(timers[1].owner)
        assertEquals(-1, timers[1].index)
        // Removing slot 0 repeatedly drains the heap smallest first; 40 and 10 are already gone,
        // so 20 leads.
        val popped = generateSequence { if (heap.size() > 0) (heap.removeAt(0) as Timer).at else null }.toList()
        assertEquals(listOf(20L, 30L, 50L, 60L, 70L), popped)
    }
}
