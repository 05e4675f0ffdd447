/*
 * Walks a SimpleArrayMap by index and returns itself as the entry at each step, so an entry stays
 * usable only until the next call to next or remove. valid records whether index points at a
 * current entry. key, value, equals, hashCode, setValue and toString all read through to the
 * container at index and throw while valid is false.
 */
package util.iter

import java.util.NoSuchElementException

class MapEntryIterator(val container: androidx.collection.SimpleArrayMap<Any?, Any?>) : MutableIterator<Any?>, kotlin.collections.MutableMap.MutableEntry<Any?, Any?> {
    /**
     * Index of the last entry; hasNext compares against it, so an empty map starts at -1 and
     * yields nothing.
     */
    var size: Int = container.size() - 1
    var index = -1
    /**
     * False before the first next and after remove, so the entry can't be read until next is
     * called again.
     */
    var valid = false
    override val key: Any?
        get() {
            if (!valid) throw IllegalStateException("This container does not support retaining Map.Entry objects")
            return container.keyAt(index)
        }
    override val value: Any?
        get() {
            if (!valid) throw IllegalStateException("This container does not support retaining Map.Entry objects")
            return container.valueAt(index)
        }

    override fun equals(other: Any?): Boolean {
        if (!valid) throw IllegalStateException("This container does not support retaining Map.Entry objects")
        if (other !is Map.Entry<*, *>) return false
        return other.key == container.keyAt(index) && other.value == container.valueAt(index)
    }

    override fun hashCode(): Int {
        if (!valid) throw IllegalStateException("This container does not support retaining Map.Entry objects")
        val key = container.keyAt(index)
        val value = container.valueAt(index)
        // Follows the Map.Entry rule: the hashes of key and value are XORed, with null counted as
        // 0.
        return (key?.hashCode() ?: 0) xor (value?.hashCode() ?: 0)
    }

    override fun hasNext() = index < size

    override fun next(): Any? {
        if (!hasNext()) throw NoSuchElementException()
        index++
        valid = true
        return this
    }

    override fun remove() {
        if (!valid) throw IllegalStateException()
        // Removal shifts later entries down one slot, so index and size both step back. Example:
        // removing index 1 of 3 entries leaves index 0 and size 1, and next then reads the entry
        // now at index 1.
        container.removeAt(index)
        index--
        size--
        valid = false
    }

    override fun setValue(newValue: Any?): Any? {
        if (!valid) throw IllegalStateException("This container does not support retaining Map.Entry objects")
        // Returns the value the container reports as replaced.
        return container.setValueAt(index, newValue)
    }

    override fun toString(): String {
        return "$key=$value"
    }
}
