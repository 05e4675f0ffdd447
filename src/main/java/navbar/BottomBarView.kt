package navbar

/** The bottom navigation bar as its menu callback sees it: the item-selected listener set on it. */
class BottomBarView(@JvmField val itemSelectedListener: Any?)
