/*
 * One-method callback that takes the latest FoldingFeature of a window.
 */
package window.layout

import androidx.window.layout.FoldingFeature

/** Told of each new folding feature of the tracked activity's window. */
interface LayoutConsumer {
    fun onFoldingFeatureChange(foldingFeature: FoldingFeature)
}
