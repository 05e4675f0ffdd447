package box

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection

/**
 * Default policy: children are aligned top-start, and min constraints are not passed to them.
 */
val boxMeasurePolicy = BoxMeasurePolicy(Alignment.TopStart, false)
val boxLayoutDefaults: MeasurePolicy = EmptyBoxMeasurePolicy

/**
 * A [Box] without content, measured with [boxLayoutDefaults].
 *
 * @param modifier The modifier to be applied to this [Box].
 */
@Composable
fun Box(modifier: Modifier) {
    Layout(modifier = modifier, measurePolicy = boxLayoutDefaults)
}

fun placeBox(
    box: androidx.compose.ui.layout.Placeable.PlacementScope,
    placeable: Placeable,
    measurable: Measurable,
    layoutDirection: LayoutDirection,
    boxWidth: Int,
    boxHeight: Int,
    alignment: Alignment
) {
    // The child's parent data is read, but the box alignment is always used
    measurable.parentData
    // The offset depends on layoutDirection. For example, a 40x20 child in a 100x50 box with
    // TopStart gets (0,0) in LTR, (60,0) in RTL, and (30,15) with Center.
    val offset =
        alignment.align(
            IntSize(placeable.width, placeable.height),
            IntSize(boxWidth, boxHeight),
            layoutDirection
        )
    // The offset already accounts for layout direction, so it is applied with place as is.
    with(box) {
        placeable.place(offset)
    }
}
