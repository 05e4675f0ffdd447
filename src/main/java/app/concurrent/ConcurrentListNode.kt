/*
 * Forms a node of a lock-free doubly linked list whose next and prev links are updated through
 * atomic field updaters. A next link holding ListMarker.CLOSED reads as no successor. Subclasses
 * decide through isRemoved when a node counts as logically deleted. remove then physically unlinks
 * the node by joining its nearest live predecessor to its nearest live successor with
 * compare-and-set, and restarts whenever a neighbour is deleted concurrently.
 */
package app.concurrent

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import app.connection.ui.ListMarker

abstract class ConcurrentListNode(prev: ConcurrentListNode?) {
    @Volatile
    private var _next: Any? = null

    @Volatile
    private var _prev: Any? = prev
    abstract fun isRemoved(): Boolean
    fun clearPrev() {
        // lazySet gives an ordered write without immediate visibility to other threads.
        prevUpdater.lazySet(this, null)
    }

    /**
     * Returns null both when no successor is set and when the link holds the CLOSED marker.
     */
    fun getNext(): ConcurrentListNode? {
        val value = nextUpdater.get(this)
        return if (value === ListMarker.CLOSED) null else value as ConcurrentListNode?
    }

    fun remove() {
        // A node without a successor is left linked.
        if (getNext() == null) return

        outer@ while (true) {
            // Locate a non-deleted prev
            var prev = prevUpdater.get(this) as ConcurrentListNode?
            while (prev != null && prev.isRemoved()) {
                prev = prevUpdater.get(prev) as ConcurrentListNode?
            }

            // Locate a non-deleted next, stopping at the last node
            var next = getNext()!!
            while (next.isRemoved()) {
                // Stops at the last node even if it is removed, because the successor must stay
                // non-null.
                next = next.getNext() ?: break
            }

            // Remove this element
            while (true) {
                val prevNext = prevUpdater.get(next)
                // If the successor's prev link is already null, it stays null instead of being
                // pointed at prev.
                val newPrev = if (prevNext == null) null else prev
                while (true) {
                    // Succeeds only if the successor's prev is still the value just read. prev's
                    // next link is written only after this succeeds.
                    if (prevUpdater.compareAndSet(next, prevNext, newPrev)) {
                        if (prev != null) nextUpdater.set(prev, next)
                        // A neighbour deleted during the splice forces a full restart, so fresh
                        // live neighbours are found.
                        if (next.isRemoved() && next.getNext() != null) continue@outer
                        if (prev != null && prev.isRemoved()) continue@outer
                        return
                    }
                    // Re-read the prev link only when it was changed concurrently
                    if (prevUpdater.get(next) !== prevNext) break
                }
            }
        }
    }

    companion object {
        /**
         * The unchecked cast lets the link hold either a node or the CLOSED marker.
         */
        val nextUpdater: AtomicReferenceFieldUpdater<ConcurrentListNode, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(
                ConcurrentListNode::class.java, Any::class.java, "_next",
            ) as AtomicReferenceFieldUpdater<ConcurrentListNode, Any?>

        val prevUpdater: AtomicReferenceFieldUpdater<ConcurrentListNode, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(
                ConcurrentListNode::class.java, Any::class.java, "_prev",
            ) as AtomicReferenceFieldUpdater<ConcurrentListNode, Any?>
    }
}
