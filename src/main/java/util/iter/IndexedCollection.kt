/*
 * Gives read-only positional access: an item count and the item at an index.
 */
package util.iter

/** A container read by position, walked by ArrayLikeIterator kind 0. */
interface IndexedCollection {
    fun count(): Int
    fun itemAt(index: Int): Any?
}
