/*
 * Java-callable access to CameraX's main-thread executor and to its direct executor, which runs
 * each task on the calling thread.
 */
package executors

import androidx.camera.core.impl.utils.executor.CameraXExecutors
import java.util.concurrent.Executor

object ExecutorProvider {
    @JvmStatic
    fun mainExecutor(): Executor = CameraXExecutors.mainThreadExecutor()

    @JvmStatic
    fun directExecutor(): Executor = CameraXExecutors.directExecutor()
}
