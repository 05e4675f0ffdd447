package box

import androidx.compose.ui.layout.MeasurePolicy

/** A box without children takes the min size. */
val EmptyBoxMeasurePolicy = MeasurePolicy { _, constraints -> layout(constraints.minWidth, constraints.minHeight) {} }
