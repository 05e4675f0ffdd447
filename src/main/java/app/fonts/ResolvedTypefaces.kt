/*
 * Tracks whether resolved typefaces have changed since they were resolved.
 */
package app.fonts

import androidx.compose.runtime.State

/** Typefaces resolved so far, newest first; [typeface] is the typeface this entry resolved to. */
class ResolvedTypefaces(private val result: State<Any>, private val next: ResolvedTypefaces?) {
    /**
     * Read once at construction. isStale compares the live state against it by identity, then
     * checks the rest of the list.
     */
    val typeface: Any = result.value

    /** True when a font this list resolved has since loaded into another typeface. */
    fun isStale(): Boolean = result.value !== typeface || (next != null && next.isStale())
}
