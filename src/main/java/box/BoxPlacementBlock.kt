/*
 * Placement block for a box with one child: when the layout runs it, it aligns the stored
 * placeable inside width by height, using the policy's alignment and the measure scope's layout
 * direction.
 */
package box

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable

class BoxPlacementBlock
(
    val placeable: Placeable,
    val measurable: Measurable,
    val density: MeasureScope,
    val width: Int,
    val height: Int,
    val measurePolicy: BoxMeasurePolicy
) : Function1<androidx.compose.ui.layout.Placeable.PlacementScope, Unit> {

    override fun invoke(box: androidx.compose.ui.layout.Placeable.PlacementScope) {
        placeBox(
            box,
            placeable,
            measurable,
            density.layoutDirection,
            width,
            height,
            measurePolicy.alignment
        )
    }
}
