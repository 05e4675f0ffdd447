package window.layout

import androidx.window.layout.h0_2
import androidx.window.layout.j_2
import kotlin.jvm.internal.s_2
import auth.flow.f_2
import auth.flow.k0_2
import status.ConnectionStatus
import status.RepositoryState

/**
 * [kind] 0 forwards the first [j_2] feature of a layout, 1 runs the action held in [state] before
 * forwarding, 2 emits START once for a positive count, any other value forwards a connection check.
 */
class LayoutFlowCollector : f_2<Any?> {
    val state: Any?
    val delegate: f_2<Any?>
    val kind: Int

    constructor(started: s_2, delegate: f_2<Any?>) {
        kind = 2
        state = started
        this.delegate = delegate
    }

    constructor(delegate: f_2<Any?>, state: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
        this.state = state
    }

    override suspend fun a(value: Any?) {
        when (kind) {
            0 -> {
                val windowLayoutInfo = value as h0_2
                // Layouts without a j_2 feature are dropped and nothing is forwarded.
                val foldingFeature = windowLayoutInfo.a.firstOrNull {
                    it is j_2
                } as? j_2 ?: return
                delegate.a(foldingFeature)
            }
            1 -> {
                val action = state as suspend (Any?) -> Unit
                // The value is forwarded only after the action finishes; if the action throws,
                // nothing is forwarded.
                action(value)
                delegate.a(value)
            }
            2 -> {
                emitStartState((value as Number).toInt())
            }
            else -> {
                val isConnected = RepositoryState.isConnected(value as ConnectionStatus)
                delegate.a(isConnected)
            }
        }
    }

    suspend fun emitStartState(count: Int) {
        // Counts of zero or below emit nothing.
        if (count > 0) {
            val started = state as s_2
            // The flag lives on the shared s_2, so START is emitted once even if the count later
            // rises again.
            if (!started.d) {
                started.d = true
                delegate.a(k0_2.START)
            }
        }
    }
}
