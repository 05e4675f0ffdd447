/*
 * Checks OrderingComparator, whose integer kind picks an ordering for a different element type.
 * Each case sorts a small list and compares the order that comes out.
 */
package app.camerax

import android.util.Size
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderingComparatorTest {
    @Test
    fun orderingsSort() {
        val sizes = listOf(Size(1920, 1080), Size(640, 480), Size(1280, 720))
        // Kind 0 puts the sizes smallest first.
        assertEquals(listOf(Size(640, 480), Size(1280, 720), Size(1920, 1080)), sizes.sortedWith(OrderingComparator(0)))

        val signatures = listOf(byteArrayOf(1, 2, 3), byteArrayOf(0x7F), byteArrayOf(0x80.toByte()))
        // Kind 5 puts these arrays in the order whose first bytes read -128, 127, 1.
        assertEquals(listOf(-128, 127, 1), signatures.sortedWith(OrderingComparator(5)).map { it[0].toInt() })

        val nodes = listOf(LayoutDepth(2, 0), LayoutDepth(1, 5), LayoutDepth(1, 3))
        // Kind 3 puts the two nodes built with 1 ahead of the one built with 2, and orders those
        // two by their place.
        assertEquals(listOf(3, 5, 0), nodes.sortedWith(OrderingComparator(3)).map { it.place() })

        val spans = listOf(spans.NumberSpan(0, 10), spans.NumberSpan(4, 6))
        // Kind 4 puts the span ending at 6 before the one ending at 10.
        assertEquals(6, (spans.sortedWith(OrderingComparator(4)).first().end as Int))

        val names = listOf("a1", "c3", "b2").map(::File)
        // Kind 9 sorts files by name in reverse.
        assertEquals(listOf("c3", "b2", "a1"), names.sortedWith(OrderingComparator(9)).map { it.name })
    }

    @Test
    fun eventFilesSortByTheirCounterPrefix() {
        val files = listOf("event0000000002_x", "event0000000001_y").map(::File)
        // Kind 8 compares the counter digits after the event prefix, so counter 1 sorts before
        // counter 2 whatever follows the underscore.
        assertEquals("event0000000001_y", files.sortedWith(OrderingComparator(8)).first().name)
        // A name too short to hold the full counter makes compare index past its end.
        assertThrows(StringIndexOutOfBoundsException::class.java) {
            OrderingComparator(8).compare(File("event1"), File("event0000000001_y"))
        }
    }
}
