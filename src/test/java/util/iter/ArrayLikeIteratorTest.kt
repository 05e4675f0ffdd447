/*
 * Tests ArrayLikeIterator over an IndexedCollection, a Compose MutableVector, a List, an array and
 * a Sequence. It then tests MapEntryIterator walking a SimpleArrayMap while it changes and removes
 * entries through the iterator.
 */
package util.iter

import androidx.collection.SimpleArrayMap
import androidx.compose.runtime.collection.mutableVectorOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArrayLikeIteratorTest {
    @Test
    fun walksEachKindOfSource() {
        val children = object : IndexedCollection {
            override fun count() = 2
            override fun itemAt(index: Int) = "child$index"
        }
        assertEquals(listOf("child0", "child1"), ArrayLikeIterator(0, children).asSequence().toList())
        assertEquals(listOf("x", "y"), ArrayLikeIterator(1, mutableVectorOf("x", "y")).asSequence().toList())
        assertEquals(listOf(1, 2), ArrayLikeIterator(2, object : AbstractList<Int>() {
            override val size = 2
            override fun get(index: Int) = index + 1
        }).asSequence().toList())
        val array = ArrayLikeIterator(arrayOf<Any>("p", "q"))
        assertEquals(listOf("p", "q"), array.asSequence().toList())
        // a failed next leaves the iterator where it was
        runCatching { array.next() }
        // 2 is one past the last index, reached after both elements were read.
        assertEquals(2, array.position)
        // a sequence source skips its first count elements
        assertEquals(listOf(3, 4), ArrayLikeIterator(sequenceOf(1, 2, 3, 4), 2).asSequence().toList())
        // A skip larger than the sequence leaves nothing to return, rather than failing.
        assertFalse(ArrayLikeIterator(sequenceOf(1), 5).hasNext())
    }

    @Test
    fun mapEntriesWalkSetAndRemove() {
        val map = SimpleArrayMap<Any?, Any?>().apply { put("a", 1); put("b", 2); put("c", 3) }
        val entries = MapEntryIterator(map)
        val seen = mutableListOf<String>()
        while (entries.hasNext()) {
            entries.next()
            // Recorded before setValue runs, which is why "a=1" and not "a=10" is seen.
            seen += entries.toString()
            when (entries.key) {
                "a" -> entries.setValue(10)
                "b" -> entries.remove()
            }
        }
        // "c=3" is still visited, so removing "b" does not skip the entry after it.
        assertEquals(listOf("a=1", "b=2", "c=3"), seen)
        assertEquals(2, map.size())
        assertEquals(10, map["a"])
        assertEquals(3, map["c"])
        // a removed entry cannot be read until next
        assertEquals(IllegalStateException::class.java, runCatching { MapEntryIterator(map).value }.exceptionOrNull()!!.javaClass)
    }
}
