/*
 * Emitting into it emits into the wrapped flow, since FlowCollector is delegated to that flow.
 */
package auth.flow

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The flow the sharing step fills: stateIn's MutableStateFlow or shareIn's MutableSharedFlow, and its
 * subscription count (n), taken on first use while holding this object.
 */
class SharedStream(@JvmField val flow: MutableSharedFlow<Any?>) : FlowCollector<Any?> by flow {
    @JvmField
    var n: StateFlow<Int>? = null

    /** Empties the replay cache (shareIn). */
    fun reset() = flow.resetReplayCache()

    /** Sets the value back to value (stateIn's initial value). */
    fun offer(value: Any?) {
        // tryEmit never suspends; a MutableStateFlow always accepts the value, but a
        // MutableSharedFlow with a full buffer and a lagging subscriber can return false and drop
        // it.
        flow.tryEmit(value)
    }
}
