package pd

import kotlinx.coroutines.flow.FlowCollector

/** Collectors that keep nothing. */
object x_2 {
    /** Drops every value. */
    @JvmField
    val d: FlowCollector<Any?> = FlowCollector { }
}
