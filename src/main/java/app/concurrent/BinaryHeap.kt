/*
 * Keeps HeapNode objects in an array-backed binary min-heap ordered by compareTo, where each node
 * records its own array index and owner so it can later be removed from any position. add appends
 * a node and sifts it up. removeAt swaps the last node into the gap and restores order. swap keeps
 * every moved node's index field in step with its slot. The element count lives in a volatile
 * field that is read and written only through the static atomic updater.
 */
package app.concurrent

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import scheduler.HeapNode
import scheduler.HeapOwner

open class BinaryHeap {
    @Volatile
    private var _size: Int = 0

    /**
     * Created with 4 slots on the first add and doubled when full; slots at index size() and
     * beyond are null.
     */
    var heap: Array<HeapNode?>? = null

    fun add(node: HeapNode) {
        // The cast throws ClassCastException unless the runtime object also implements HeapOwner.
        node.owner = this as HeapOwner
        var heap = heap
        if (heap == null) {
            heap = arrayOfNulls(4)
            this.heap = heap
        } else if (size() >= heap.size) {
            // For example, a full array of 4 is copied into a new array of 8.
            heap = heap.copyOf(size() * 2)
            this.heap = heap
        }

        // Insert at the end
        val index = size()
        sizeUpdater.set(this, index + 1)
        heap[index] = node
        node.index = index

        siftUp(index)
    }

    fun size(): Int {
        return sizeUpdater.get(this)
    }

    /**
     * Precondition: index is below size() on a non-empty heap. The node at the removed position
     * ends up in the old last slot, which is returned and cleared. For example, with size 5 and
     * index 1, size becomes 4, swap(1, 4) moves the last node to slot 1, and the removed node is
     * taken from slot 4.
     */
    fun removeAt(index: Int): HeapNode {
        var indx = index

        val heap = heap!!
        sizeUpdater.set(this, size() - 1)

        // When index equals the new size, the removed node was already last, so no reordering is
        // needed.
        if (indx < size()) {
            swap(indx, size())

            val parentNode = (indx - 1) / 2

            var performedSiftUp = false


            // A moved-in node smaller than its parent can only go up. Otherwise it may need to go
            // down.
            if (indx > 0 && heap[indx]!!.compareTo(heap[parentNode]!!) < 0) {
                swap(indx, parentNode)
                siftUp(parentNode)
                performedSiftUp = true
            }

            if (!performedSiftUp) {
                // Check if need to sift down
                var leftChild: Int
                while (true) {
                    leftChild = 2 * indx + 1
                    if (!(leftChild < size()))
                        break

                    // Sinking swaps with the smaller child so the parent stays no greater than
                    // both children.
                    if (leftChild + 1 < size() && heap[leftChild + 1]!!.compareTo(heap[leftChild]!!) < 0) {
                        // It has a right child, and it's smaller than the left child
                        leftChild++
                    }

                    if (heap[indx]!!.compareTo(heap[leftChild]!!) > 0) {
                        swap(indx, leftChild)
                    } else {
                        break
                    }

                    indx = leftChild
                }
            }
        }

        val removedElement = heap[size()]!!
        removedElement.owner = null
        removedElement.index = -1

        heap[size()] = null

        return removedElement
    }

    /**
     * Stops as soon as the parent is not greater, so equal keys are not swapped.
     */
    fun siftUp(index: Int) {
        var nodeIndex = index
        while (nodeIndex > 0) {
            val heap = heap!!

            val parentNode = (nodeIndex - 1) / 2

            if (heap[parentNode]!!.compareTo(heap[nodeIndex]!!) > 0) {
                swap(nodeIndex, parentNode)
            } else {
                return
            }

            nodeIndex = parentNode
        }
    }

    /**
     * Both slots must hold nodes, since the !! fails on null.
     */
    fun swap(i: Int, j: Int) {
        val heap = heap!!
        val a = heap[j]!!
        val b = heap[i]!!
        heap[i] = a
        heap[j] = b

        a.index = i
        b.index = j
    }

    companion object {
        /**
         * Uses reflection on the field name "_size", which must match the declared field.
         */
        @JvmField
        val sizeUpdater: AtomicIntegerFieldUpdater<BinaryHeap> =
            AtomicIntegerFieldUpdater.newUpdater(
                BinaryHeap::class.java, "_size")
    }
}
