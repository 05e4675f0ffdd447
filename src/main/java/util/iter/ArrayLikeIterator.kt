/*
 * Walks several kinds of source through a single Iterator. For indexed kinds, position is the next
 * index. For other kinds, the source is an iterator and position counts the leading elements still
 * to skip. The secondary constructors cover arrays and a sequence started at an offset.
 */
package util.iter

import java.util.NoSuchElementException

/**
 * kind selects how source is read: 0 IndexedCollection, 1 MutableVector, 2 AbstractList, 3 array, anything else
 * a plain iterator.
 */
open class ArrayLikeIterator constructor(
    val kind: Int,
    val source: Any?
) : Iterator<Any?> {
    var position = 0

    constructor(array: Array<Any>) : this(3, array)
    /**
     * Example: count 2 over a, b, c skips a and b on the first hasNext or next, so next returns c.
     */
    constructor(sequence: Sequence<Any?>, count: Int) : this(4, sequence.iterator()) {
        position = count
    }

    override fun hasNext(): Boolean {
        return when (kind) {
            0 -> position < (source as IndexedCollection).count()
            1 -> position < (source as androidx.compose.runtime.collection.MutableVector<*>).size
            2 -> position < (source as AbstractList<*>).size
            3 -> position < (source as Array<*>).size
            else -> {
                // Skipping is lazy and stops early if the source runs out, leaving position above
                // zero.
                while (position > 0 && (source as Iterator<*>).hasNext()) {
                    (source as Iterator<*>).next()
                    position--
                }
                (source as Iterator<*>).hasNext()
            }
        }
    }

    override fun next(): Any? {
        return when (kind) {
            0 -> (source as IndexedCollection).itemAt(position++)
            // Kinds 0 and 1 read without checking hasNext first.
            1 -> (source as androidx.compose.runtime.collection.MutableVector<*>)[position++] as Any
            2 -> {
                // Checks first, so position never moves past the size.
                if (!hasNext()) throw NoSuchElementException()
                (source as AbstractList<*>).get(position++)
            }
            3 -> {
                try {
                    (source as Array<*>)[position++]
                } catch (e: ArrayIndexOutOfBoundsException) {
                    // Undoes the increment, so a failed read leaves position at the size.
                    position--
                    throw NoSuchElementException(e.message)
                }
            }
            else -> {
                while (position > 0 && (source as Iterator<*>).hasNext()) {
                    (source as Iterator<*>).next()
                    position--
                }
                (source as Iterator<*>).next()
            }
        }
    }
}
