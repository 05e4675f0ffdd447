/*
 * Comparable nodes that store their owning heap and their current slot index.
 */
package scheduler

/** A node of app.concurrent.BinaryHeap: its heap, its slot there, and its order among the others. */
interface HeapNode : Comparable<HeapNode> {
    var owner: HeapOwner?
    var index: Int
}
