package futures

import reasons.DropReason

/** How many events of [logSource] were dropped, and why. */
class DroppedEventCount(@JvmField val count: Long, @JvmField val logSource: String, @JvmField val reason: DropReason)
