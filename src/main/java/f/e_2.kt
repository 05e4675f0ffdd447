package f

import androidx.compose.runtime.State

/** Typefaces resolved so far, newest first; [n] is the typeface this entry resolved to. */
class e_2(private val result: State<Any>, private val next: e_2?) {
    val n: Any = result.value

    /** True when a font this list resolved has since loaded into another typeface. */
    fun isStale(): Boolean = result.value !== n || (next != null && next.isStale())
}
