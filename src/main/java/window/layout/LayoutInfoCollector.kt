/*
 * Casts each emitted value to FoldingFeature, so any other type throws. When the repository has no
 * consumer, values are dropped.
 */
package window.layout

import androidx.window.layout.FoldingFeature
import kotlinx.coroutines.flow.FlowCollector

/** Hands each folding feature collected by ActivityLayoutTask to the repository's consumer. */
class LayoutInfoCollector(val repository: WindowLayoutRepository) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        repository.consumer?.onFoldingFeatureChange(value as FoldingFeature)
    }
}
