/*
 * Measures a box's children and sizes the box to fit the largest of them, never below the incoming
 * minimums. Placement then goes to a block that aligns each child with alignment. One child uses
 * BoxPlacementBlock, and several use BoxChildrenBlock with kind 0.
 */
package box

import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import kotlin.jvm.internal.Ref
import kotlin.math.max

/**
 * Default [Box] [MeasurePolicy].
 */
data class BoxMeasurePolicy(val alignment: Alignment, val propagateMinConstraints: Boolean) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // With no children the box takes the minimum size and places nothing; min 100x50 gives a
        // 100x50 box.
        if (measurables.isEmpty()) {
            return layout(constraints.minWidth, constraints.minHeight) {}
        }

        // The min constraints are passed to the children only when propagateMinConstraints is set.
        // The max constraints are always passed.
        val contentConstraints =
            if (propagateMinConstraints) {
                constraints
            } else {
                // For example, min 100x50 and max 300x200 become min 0x0 and max 300x200, so a
                // child may be smaller than the box.
                constraints.copy(minWidth = 0, minHeight = 0)
            }
        if (measurables.size == 1) {
            val measurable = measurables[0]
            // The child's parent data is read but does not change the measurement
            measurable.parentData
            val placeable = measurable.measure(contentConstraints)
            // A child 80 wide under a min width of 100 yields a 100-wide box, and the child is
            // then aligned within it.
            val boxWidth = max(constraints.minWidth, placeable.width)
            val boxHeight = max(constraints.minHeight, placeable.height)
            return layout(
                boxWidth,
                boxHeight,
                placementBlock = BoxPlacementBlock(placeable, measurable, this, boxWidth, boxHeight, this@BoxMeasurePolicy)
            )
        } else {
            // Width and height live in IntRefs seeded with the minimums and grown to each child's
            // size, and BoxChildrenBlock receives the refs. Children 40x30 and 120x10 with min
            // 100x50 give a 120x50 box.
            val placeables = arrayOfNulls<Placeable>(measurables.size)
            // Measure the children to get the size of the layout.
            val boxWidth = Ref.IntRef()
            boxWidth.element = constraints.minWidth
            val boxHeight = Ref.IntRef()
            boxHeight.element = constraints.minHeight
            for (i in measurables.indices) {
                val measurable = measurables[i]
                measurable.parentData
                val placeable = measurable.measure(contentConstraints)
                placeables[i] = placeable
                boxWidth.element = max(boxWidth.element, placeable.width)
                boxHeight.element = max(boxHeight.element, placeable.height)
            }

            return layout(
                boxWidth.element,
                boxHeight.element,
                placementBlock = BoxChildrenBlock(placeables, measurables, this, boxWidth, boxHeight, this@BoxMeasurePolicy, 0)
            )
        }
    }
}
