package crashlytics

/** A stored report and the size it is ordered by. */
class SizeEntry(@JvmField val sortKey: Long)
