package window.layout

import androidx.window.layout.WindowLayoutInfo
import androidx.window.layout.FoldingFeature
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import app.network.CurrentNetwork
import app.network.NetworkMonitor

/**
 * [kind] 0 forwards the first [FoldingFeature] of a layout, 1 runs the action held in [state] before
 * forwarding, 2 emits START once for a positive count, any other value forwards a connection check.
 */
class LayoutFlowCollector : FlowCollector<Any?> {
    val state: Any?
    val delegate: FlowCollector<Any?>
    val kind: Int

    constructor(started: Ref.BooleanRef, delegate: FlowCollector<Any?>) {
        kind = 2
        state = started
        this.delegate = delegate
    }

    constructor(delegate: FlowCollector<Any?>, state: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
        this.state = state
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val windowLayoutInfo = value as WindowLayoutInfo
                // Layouts without a FoldingFeature are dropped and nothing is forwarded.
                val foldingFeature = windowLayoutInfo.displayFeatures.firstOrNull {
                    it is FoldingFeature
                } as? FoldingFeature ?: return
                delegate.emit(foldingFeature)
            }
            1 -> {
                val action = state as suspend (Any?) -> Unit
                // The value is forwarded only after the action finishes; if the action throws,
                // nothing is forwarded.
                action(value)
                delegate.emit(value)
            }
            2 -> {
                emitStartState((value as Number).toInt())
            }
            else -> {
                val isConnected = NetworkMonitor.isConnected(value as CurrentNetwork)
                delegate.emit(isConnected)
            }
        }
    }

    suspend fun emitStartState(count: Int) {
        // Counts of zero or below emit nothing.
        if (count > 0) {
            val started = state as Ref.BooleanRef
            // The flag lives on the shared BooleanRef, so START is emitted once even if the count later
            // rises again.
            if (!started.element) {
                started.element = true
                delegate.emit(SharingCommand.START)
            }
        }
    }
}
