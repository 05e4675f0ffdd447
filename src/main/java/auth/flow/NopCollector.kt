/*
 * Collecting into it runs the upstream only for its side effects.
 */
package auth.flow

import kotlinx.coroutines.flow.FlowCollector

/** A collector that drops every value. */
object NopCollector : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {}
}
