package window.layout

import android.app.Activity
import kotlinx.coroutines.flow.distinctUntilChanged
import ld.y_2

class ActivityLayoutTask(
    val repository: WindowLayoutRepository,
    val activity: Activity
) : suspend (y_2) -> Unit {
    override suspend fun invoke(o: y_2) {
        val tracker = repository.tracker
        // Layouts emitted by the tracker for this activity go to a LayoutInfoCollector that holds
        // the repository.
        val layoutFlow = LayoutTransformFlow(tracker.windowLayoutInfo(activity), 0, repository).distinctUntilChanged()
        layoutFlow.collect(LayoutInfoCollector(repository))
    }
}
