/*
 * Plain holders for pointer input. A RawPointerEvent lists one PointerSample per pointer, and a
 * PointerSnapshot keeps a pointer's last uptime, screen position and down state between events. A
 * PointerUpdate carries both current and previous values, and ProcessedPointerEvent keys these
 * changes by pointer id in a LongKeyMap next to the raw event. Positions are packed into one Long,
 * originalPosition defaults to position, and scrollDelta defaults to 0.
 */
package pointer

import sparse.LongKeyMap

/** One pointer as reported in an event; positions are packed offsets. */
class PointerSample(
    @JvmField val id: Long,
    @JvmField val uptime: Long,
    @JvmField val position: Long,
    @JvmField val positionOnScreen: Long,
    @JvmField val down: Boolean,
    @JvmField val pressure: Float,
    @JvmField val type: Int,
    @JvmField val historical: List<*> = emptyList<Any>(),
    @JvmField val scrollDelta: Long = 0L,
    @JvmField val originalPosition: Long = position,
)

/** What is remembered of a pointer between events. */
class PointerSnapshot(@JvmField val uptime: Long, @JvmField val positionOnScreen: Long, @JvmField val down: Boolean)

/** A pointer's change since the previous event. */
class PointerUpdate(
    @JvmField val id: Long,
    @JvmField val uptime: Long,
    @JvmField val position: Long,
    @JvmField val down: Boolean,
    @JvmField val pressure: Float,
    @JvmField val previousUptime: Long,
    @JvmField val previousPosition: Long,
    @JvmField val previousDown: Boolean,
    @JvmField val type: Int,
    @JvmField val historical: List<*>,
    @JvmField val scrollDelta: Long,
    @JvmField val originalPosition: Long,
)

/** An input event's pointers. */
class RawPointerEvent(@JvmField val pointers: List<PointerSample>)

/** An event's pointer changes, by pointer id. */
class ProcessedPointerEvent(@JvmField val changes: LongKeyMap, @JvmField val event: RawPointerEvent)

/** Maps a screen position to the view's own coordinates. */
fun interface PositionMapper {
    /**
     * Takes and returns positions in the same packed Long form as PointerSample, so a
     * positionOnScreen value can be mapped straight into a local position.
     */
    fun screenToLocal(position: Long): Long
}
