/*
 * Observer contract for a shared state: each listener registers with the executor it runs on and
 * is removed through its handle. A FailedTask value carries an error instead of data, and
 * InitialState marks the starting point.
 */
package crashlytics

import app.camerax.ObserverHandle
import java.util.concurrent.Executor

typealias StateCallback = androidx.camera.core.impl.Observable.Observer<Any?>

/** A state that observers can follow: each gets the current state, then every change, on its executor. */
interface AnalyticsListener {
    fun addListener(executor: Executor, callback: StateCallback)

    fun removeListener(listener: ObserverHandle)
}

/** The state an observable starts from. */
open class InitialState

/** A state that is a failure. */
class FailedTask(@JvmField val error: Throwable)
