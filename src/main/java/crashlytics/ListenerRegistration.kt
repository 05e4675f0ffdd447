/*
 * Delivers the shared state's value to one callback on that callback's executor. The state is read
 * when the task runs, not when start is called.
 */
package crashlytics

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/** One observer of [state]: delivers the state on [executor] while it is listening. */
class ListenerRegistration(
    private val state: AtomicReference<Any?>,
    private val executor: Executor,
    private val callback: StateCallback,
) {
    @JvmField
    val isListening = AtomicBoolean(true)

    fun start(version: Int) {
        executor.execute {
            // Checked on the executor thread, so a registration stopped after its task was queued
            // delivers nothing.
            if (!isListening.get()) return@execute
            when (val current = state.get()) {
                is FailedTask -> callback.onError(current.error)
                else -> callback.onNewData(current)
            }
        }
    }
}
