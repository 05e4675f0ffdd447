/*
 * Captures the view's left, top and right padding once, at construction. update adds the current
 * insets to those values, so repeated updates never stack: padding 16 with insetTop 24 gives 40
 * every time.
 */
package layout

import android.view.View

/** A view's padding: its own padding plus the system-bar insets last applied. */
class InsetPaddingState(private val view: View) {
    private val start = view.paddingLeft
    private val top = view.paddingTop
    private val end = view.paddingRight

    @JvmField var insetLeft = 0
    @JvmField var insetTop = 0
    @JvmField var insetRight = 0

    fun update() {
        // Bottom padding is reread from the view, so it keeps whatever value it holds now.
        view.setPadding(start + insetLeft, top + insetTop, end + insetRight, view.paddingBottom)
    }
}
