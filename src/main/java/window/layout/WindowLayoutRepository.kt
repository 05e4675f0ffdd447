/*
 * Holds the tracker and executor used for layout collection, plus mutable slots for a pending
 * collection Job and a layout consumer.
 */
package window.layout

import androidx.window.layout.WindowInfoTracker
import java.util.concurrent.Executor
import kotlinx.coroutines.Job

class WindowLayoutRepository(
    tracker: WindowInfoTracker,
    val executor: Executor
) {
    var pendingFlow: Job? = null
    var consumer: LayoutConsumer? = null
    /**
     * ActivityLayoutTask collects this tracker's layouts for its activity.
     */
    val tracker: WindowInfoTracker = tracker
}
