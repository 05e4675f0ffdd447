/*
 * A cold flow: each collect starts upstream again and wraps the downstream collector with the
 * stored state and kind.
 */
package window.layout

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The upstream flow, each value passed through a LayoutFlowCollector of the given kind and state. */
class LayoutTransformFlow(val upstream: Flow<Any?>, val kind: Int, val state: Any?) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(LayoutFlowCollector(collector, state, kind))
    }
}
