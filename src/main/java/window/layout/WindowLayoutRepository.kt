package window.layout

import androidx.window.layout.WindowInfoTracker
import java.util.concurrent.Executor
import ld.p1_2

class WindowLayoutRepository(
    tracker: WindowInfoTracker,
    val executor: Executor
) {
    var pendingFlow: p1_2? = null
    var consumer: LayoutConsumer? = null
    /**
     * ActivityLayoutTask collects this tracker's layouts for its activity.
     */
    val tracker: WindowInfoTracker = tracker
}
