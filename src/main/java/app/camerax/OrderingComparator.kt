/*
 * Supplies comparators for sizes, entries, spans, byte arrays and files, with kind picking the
 * ordering rule each time compare runs.
 */
package app.camerax

import crashlytics.SizeEntry
import entries.ComparableEntry
import entries.SortableEntry
import files.FileNameUtil
import items.SortableItem
import spans.NumberSpan
import java.io.File

/** Comparator whose ordering is chosen by [kind]. */
class OrderingComparator(@JvmField val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = when (kind) {
        0 -> {
            val sa = a as android.util.Size
            val sb = b as android.util.Size
            // Areas are multiplied as Long so large dimensions cannot overflow Int, and signum
            // folds the difference to -1, 0 or 1; for example, 1920x1080 (2073600) against
            // 1280x720 (921600) gives 1.
            java.lang.Long.signum(
                sa.width.toLong() * sa.height - sb.width.toLong() * sb.height,
            )
        }
        1 -> {
            val sa = a as SizeEntry
            val sb = b as SizeEntry
            sa.sortKey.compareTo(sb.sortKey)
        }
        2 -> {
            val sa = a as SortableItem
            val sb = b as SortableItem
            sa.order.compareTo(sb.order)
        }
        3 -> {
            val sa = (a as LayoutDepth).depth
            val sb = (b as LayoutDepth).depth
            // Equal depths are ordered by place().
            if (sa == sb) a.place().compareTo(b.place()) else sa.compareTo(sb)
        }
        4 -> {
            // Orders by span length, end minus start, so shorter spans sort first; for example,
            // spans 2..5 and 0..10 give 3 - 10 = -7.
            val ra = a as NumberSpan
            val rb = b as NumberSpan
            ((ra.end as Number).toInt() - (ra.start as Number).toInt()) -
                ((rb.end as Number).toInt() - (rb.start as Number).toInt())
        }
        5 -> {
            val ca = a as ByteArray
            val cb = b as ByteArray
            // Shorter arrays sort first; arrays of equal length compare by their first differing
            // byte as signed values, so 127 against -128 gives 255, positive.
            if (ca.size == cb.size) {
                ca.indices.firstOrNull { idx -> ca[idx] != cb[idx] }
                    ?.let { idx -> ca[idx] - cb[idx] }
                    ?: 0
            } else {
                ca.size - cb.size
            }
        }
        6 -> {
            val fa = a as File
            val fb = b as File
            // The arguments are swapped so that newer files come first.
            fb.lastModified().compareTo(fa.lastModified())
        }
        7 -> {
            val sa = a as SortableEntry
            val sb = b as SortableEntry
            (sa as ComparableEntry).key.compareTo((sb as ComparableEntry).key)
        }
        8 -> {
            val fa = a as File
            val fb = b as File
            // Both names must be at least prefixLength characters long, or substring throws.
            val prefA = fa.name.substring(0, FileNameUtil.prefixLength)
            val prefB = fb.name.substring(0, FileNameUtil.prefixLength)
            prefA.compareTo(prefB)
        }
        else -> {
            val fa = a as File
            val fb = b as File
            // The arguments are swapped, giving descending name order.
            fb.name.compareTo(fa.name)
        }
    }
}
