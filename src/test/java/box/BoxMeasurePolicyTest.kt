/*
 * Lays out Compose content with BoxMeasurePolicy inside a real activity under Robolectric. Each
 * node's position in its parent and its size are recorded through onPlaced, then the tests check
 * box size, alignment under each layout direction, and minimum constraints. compose sets the
 * content and idles the main looper, so composition, measure and placement finish before any
 * assert. Within measures its content under chosen constraints instead of the window's, and Child
 * is a leaf of fixed size. The suppression lets the file call declarations that are otherwise not
 * visible to it.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package box

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.round
import app.animation.ComposeContentLambda
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BoxMeasurePolicyTest {
    /**
     * Keyed by name and shared across compose calls, so a second layout overwrites the first one's
     * entries, which the second half of the first test relies on.
     */
    private val placed = mutableMapOf<String, Pair<IntOffset, IntSize>>()

    private fun compose(content: @Composable () -> Unit) {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContentView(ComposeView(activity).apply { setContent(content) })
        // Without idling the looper, no layout pass would have run and placed would still be
        // empty.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Modifier.record(name: String) = onPlaced { placed[name] = it.positionInParent().round() to it.size }

    @Composable
    private fun Child(name: String, width: Int, height: Int) =
        Layout(Modifier.record(name)) { _, _ -> layout(width, height) {} }

    /** Measures [content] under [constraints] instead of the window's fixed size. */
    @Composable
    private fun Within(constraints: Constraints, content: @Composable () -> Unit) =
        Layout(content) { measurables, _ ->
            val p = measurables.single().measure(constraints)
            // The content is placed at the origin, so positions recorded inside are relative to
            // the box alone.
            layout(p.width, p.height) { p.place(0, 0) }
        }

    private fun twoChildren(direction: LayoutDirection, alignment: Alignment) = compose {
        CompositionLocalProvider(LocalLayoutDirection provides direction) {
            // Constraints() has zero minimums and unbounded maximums, so the box takes its largest
            // child's width and its largest child's height: 60 by 80.
            Within(Constraints()) {
                Layout({ Child("a", 40, 80); Child("b", 60, 20) }, Modifier.record("box"), BoxMeasurePolicy(alignment, false))
            }
        }
    }

    @Test
    fun twoChildrenGiveTheLargestSizeAndArePlacedByAlignmentAndDirection() {
        twoChildren(LayoutDirection.Ltr, Alignment.BottomEnd)
        assertEquals(IntSize(60, 80), placed.getValue("box").second)
        // Bottom-end in a 60x80 box: a (40x80) lands at x = 60 − 40 = 20, y = 80 − 80 = 0, and b
        // (60x20) at x = 0, y = 80 − 20 = 60.
        assertEquals(IntOffset(20, 0), placed.getValue("a").first)
        assertEquals(IntOffset(0, 60), placed.getValue("b").first)

        twoChildren(LayoutDirection.Rtl, Alignment.TopStart)
        // In right-to-left layout Start is the right edge, so TopStart also puts a at x = 20 and b
        // at x = 0, both at y = 0.
        assertEquals(IntOffset(20, 0), placed.getValue("a").first)
        assertEquals(IntOffset(0, 0), placed.getValue("b").first)
    }

    @Test
    fun singleChildUnderMinConstraintsIsCentred() {
        compose {
            Within(Constraints(minWidth = 100, minHeight = 50)) {
                Layout({ Child("a", 40, 20) }, Modifier.record("box"), BoxMeasurePolicy(Alignment.Center, false))
            }
        }
        assertEquals(IntSize(100, 50), placed.getValue("box").second)
        // Centring 40x20 in the 100x50 minimum gives ((100 − 40) / 2, (50 − 20) / 2) = (30, 15).
        assertEquals(IntOffset(30, 15), placed.getValue("a").first)
    }

    @Test
    fun composeContentLambdaRunsTheEmptyBoxAtItsMinSize() {
        compose {
            Within(Constraints(minWidth = 30, minHeight = 10)) {
                // Invoked directly with the current composer; with no children, the box takes the
                // minimum size of 30 by 10.
                ComposeContentLambda(0, 1, Modifier.record("empty"))(currentComposer, 0)
            }
        }
        assertEquals(IntSize(30, 10), placed.getValue("empty").second)
    }
}
