package window.layout

import android.app.Activity
import androidx.recyclerview.widget.o0_2
import androidx.recyclerview.widget.r1_2
import androidx.window.layout.f0_2
import androidx.window.layout.g0_2
import ld.y_2
import app.connection.ui.hf

class ActivityLayoutTask(
    val repository: WindowLayoutRepository,
    val activity: Activity
) : suspend (y_2) -> Unit {
    override suspend fun invoke(o: y_2) {
        val tracker = repository.tracker as g0_2
        // Layouts emitted by the tracker for this activity go to a LayoutInfoCollector that holds
        // the repository.
        val layoutFlow = hf.f(r1_2(o0_2(f0_2(tracker, activity, null)), 0, repository))
        layoutFlow.c(LayoutInfoCollector(repository))
    }
}
