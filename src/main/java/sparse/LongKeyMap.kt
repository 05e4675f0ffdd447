/*
 * Wraps androidx LongSparseArray with nullable values. A null capacity falls back to 10, and get
 * returns null for a key that is absent.
 */
package sparse

import androidx.collection.LongSparseArray

/** Values by Long key. */
class LongKeyMap(capacity: Int?) {
    private val values = LongSparseArray<Any?>(capacity ?: 10)

    operator fun get(key: Long): Any? = values.get(key)

    fun put(key: Long, value: Any?) = values.put(key, value)

    fun remove(key: Long) = values.remove(key)

    fun size(): Int = values.size()
}
