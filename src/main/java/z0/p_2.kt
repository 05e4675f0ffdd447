package z0

import a1.a_2

/**
 * A composer whose [content] DeferredAction kind 1 re-runs with another slot table and epoch swapped in.
 * [I] is its reader state, [D] the slot table, [n] and [u] the saved and resumed state of the current pass.
 */
class p_2(private val content: (p_2) -> Unit) {
    class Reader(@JvmField var b: a_2?, @JvmField var e: Boolean)

    @JvmField val I = Reader(null, false)
    @JvmField var D: h2_2? = null
    @JvmField var n: Any? = null
    @JvmField var u: Any? = null

    companion object {
        /** Re-runs the content of [composer] against its current state. */
        @JvmStatic
        fun b(composer: p_2, from: Any?, to: Any?) {
            composer.content(composer)
        }
    }
}
