package items

/** An item placed by its [order]. */
class SortableItem(@JvmField val order: Int)
