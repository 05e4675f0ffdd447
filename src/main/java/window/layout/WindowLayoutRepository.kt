package window.layout

import androidx.window.layout.e0_2
import androidx.window.layout.g0_2
import java.util.concurrent.Executor
import ld.p1_2

class WindowLayoutRepository(
    tracker: g0_2,
    val executor: Executor
) {
    var pendingFlow: p1_2? = null
    var consumer: LayoutConsumer? = null
    /**
     * It is stored as e0_2, and ActivityLayoutTask casts it back to g0_2.
     */
    val tracker: e0_2 = tracker
}
