/*
 * Collects the activity's window layouts from the repository's tracker through
 * LayoutTransformFlow, skips consecutive equal values, and hands each remaining value to
 * LayoutInfoCollector.
 */
package window.layout

import android.app.Activity
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.CoroutineScope

class ActivityLayoutTask(
    val repository: WindowLayoutRepository,
    val activity: Activity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(o: CoroutineScope) {
        val layoutFlow = LayoutTransformFlow(repository.tracker.windowLayoutInfo(activity), 0, repository).distinctUntilChanged()
        layoutFlow.collect(LayoutInfoCollector(repository))
    }
}
