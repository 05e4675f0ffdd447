package entries

/** An entry that can be put in order. */
interface SortableEntry

/** An entry ordered by its [key]. */
class ComparableEntry(@JvmField val key: String) : SortableEntry
