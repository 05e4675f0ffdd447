package auth.flow

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow

/** The flow the sharing step fills: stateIn's MutableStateFlow or shareIn's MutableSharedFlow. */
class SharedStream(shared: MutableSharedFlow<Any?>) : pd.b_2(shared), FlowCollector<Any?> by shared {
    /** Empties the replay cache (shareIn). */
    fun reset() = e.resetReplayCache()

    /** Sets the value back to value (stateIn's initial value). */
    fun offer(value: Any?) {
        e.tryEmit(value)
    }
}
