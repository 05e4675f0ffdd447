/*
 * Abstract base only: each subclass works out the offset from the available size and the layout
 * direction.
 */
package box

import androidx.compose.ui.unit.LayoutDirection

/** How a row or column places a child across its main axis: the child's offset within [size]. */
abstract class CrossAxisAlignment {
    abstract fun a(size: Int, layoutDirection: LayoutDirection): Int
}
