/*
 * Turns a horizontal alignment into a cross-axis offset by aligning zero width within size;
 * centered within 100 gives 50.
 */
package box

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.LayoutDirection

data class HorizontalCrossAxisAlignment(val horizontal: Alignment.Horizontal) : CrossAxisAlignment() {
    override fun a(size: Int, layoutDirection: LayoutDirection): Int {
        return horizontal.align(0, size, layoutDirection)
    }
}
