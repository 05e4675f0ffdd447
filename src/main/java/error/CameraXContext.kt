/*
 * initialized is volatile, so other threads see the start-up thread's write without locking.
 */
package error

import java.util.concurrent.Executor

/** The camera stack being started and the executor its start-up runs on. */
class CameraXContext(@JvmField val executor: Executor) {
    @Volatile
    @JvmField
    var initialized = false
}
