/*
 * defaultValue is Compose's opaque black, held untyped as Any.
 */
package graphics

import androidx.compose.ui.graphics.Color

/** A colour held as a composition local's value. */
class ColorValue(val value: Any) {
    companion object {
        val defaultValue: Any = Color.Black
    }
}
