/*
 * Declared as a fun interface, so any lambda taking a Composer and an Int converts to it.
 */
package app.animation

import androidx.compose.runtime.Composer

/** A composable content in its compiled form: it is called with the composer and the changed flags. */
fun interface ContentRenderer {
    fun renderContent(composer: Composer, changed: Int)
}
