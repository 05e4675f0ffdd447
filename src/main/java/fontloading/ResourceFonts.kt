/*
 * Java-callable factory that forwards to Compose's Font(resId, weight) and leaves the style at its
 * default.
 */
package fontloading

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontWeight

/** Compose's font from a font resource, as the decompiled font family names it. */
object ResourceFonts {
    @JvmStatic
    fun create(resId: Int, weight: FontWeight): Font = Font(resId, weight)
}
