/*
 * Checks that ActivityLayoutTask, run as a coroutine on the repository's executor, passes the
 * activity's folding features from WindowInfoTracker to the repository's consumer. A fake tracker
 * is put in through the tracker decorator so that getOrCreate returns it. Its flow is finite, so
 * the task's job completes and the test can join it.
 */
package window.layout

import android.app.Activity
import android.graphics.Rect
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowInfoTrackerDecorator
import androidx.window.layout.WindowLayoutInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ActivityLayoutTaskTest {
    private val hinge = object : FoldingFeature {
        // A zero-height line at y = 400 across the 800-pixel width, matching the horizontal
        // orientation.
        override val bounds = Rect(0, 400, 800, 400)
        override val isSeparating = false
        override val occlusionType = FoldingFeature.OcclusionType.NONE
        override val orientation = FoldingFeature.Orientation.HORIZONTAL
        override val state = FoldingFeature.State.HALF_OPENED
    }

    @Test
    fun reportsEachNewFoldingFeatureOfTheActivity() = runBlocking<Unit> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // the device's window layouts: none folded, then a half-opened hinge reported twice
        val device = object : WindowInfoTracker {
            override fun windowLayoutInfo(activity: Activity) = flowOf(
                WindowLayoutInfo(emptyList()), WindowLayoutInfo(listOf(hinge)), WindowLayoutInfo(listOf(hinge)),
            )
        }
        // From here on getOrCreate returns device, whatever tracker it would have built; reset at
        // the end restores the default for later tests.
        WindowInfoTracker.overrideDecorator(object : WindowInfoTrackerDecorator {
            override fun decorate(tracker: WindowInfoTracker) = device
        })
        val executor = Executors.newSingleThreadExecutor()
        val repository = WindowLayoutRepository(WindowInfoTracker.getOrCreate(activity), executor)
        val seen = mutableListOf<FoldingFeature>()
        repository.consumer = object : LayoutConsumer {
            override fun onFoldingFeatureChange(foldingFeature: FoldingFeature) {
                seen += foldingFeature
            }
        }
        repository.pendingFlow = CoroutineScope(executor.asCoroutineDispatcher())
            .launch(block = ActivityLayoutTask(repository, activity))
        // Returns once the task has collected all three layouts, since flowOf ends after its last
        // item.
        repository.pendingFlow!!.join()
        // The empty layout gives no call and the repeated hinge is dropped, so there is one call
        // in all.
        assertEquals(listOf<FoldingFeature>(hinge), seen)
        executor.shutdown()
        WindowInfoTracker.reset()
    }
}
