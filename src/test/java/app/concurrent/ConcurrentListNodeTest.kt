/*
 * Checks ConcurrentListNode unlinking on a hand-built chain of Segments. The test sets each
 * segment's removed flag directly, then calls remove and reads the links through the node's static
 * updaters.
 */
package app.concurrent

import app.connection.ui.ListMarker
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConcurrentListNodeTest {
    /**
     * isRemoved reads a plain flag, so the test alone decides when a node counts as removed.
     */
    class Segment(prev: Segment?) : ConcurrentListNode(prev) {
        var removed = false
        override fun isRemoved() = removed
    }

    /**
     * Builds count nodes that each point back to the one before, then sets the forward links
     * through the updater, giving a chain linked both ways.
     */
    private fun list(count: Int): List<Segment> {
        val nodes = mutableListOf<Segment>()
        repeat(count) { nodes += Segment(nodes.lastOrNull()) }
        nodes.zipWithNext { a, b -> ConcurrentListNode.nextUpdater.set(a, b) }
        return nodes
    }

    @Test
    fun removedNodesAreUnlinkedButTheLastStays() {
        val (a, b, c, d) = list(4)
        b.removed = true
        c.removed = true
        c.remove()
        // the walk skips the removed b, so a and d are joined both ways
        assertSame(d, a.getNext())
        assertSame(a, ConcurrentListNode.prevUpdater.get(d))
        d.removed = true
        // d is the tail, so removing it leaves it linked and a still points to d.
        d.remove()
        assertSame(d, a.getNext())
        // a closed list reads as ending here
        ConcurrentListNode.nextUpdater.set(d, ListMarker.CLOSED)
        assertNull(d.getNext())
        // clearPrev drops the back link, leaving prev null.
        b.clearPrev()
        assertNull(ConcurrentListNode.prevUpdater.get(b))
    }
}
