package app.animation

/**
 * A composer whose [content] DeferredAction kind 1 re-runs with another slot table and epoch swapped in.
 * [I] is its reader state, [D] the slot table, [n] and [u] the saved and resumed state of the current pass.
 */
class SlotComposer(private val content: (SlotComposer) -> Unit) {
    class Reader(@JvmField var b: SlotEpoch?, @JvmField var e: Boolean)

    @JvmField val I = Reader(null, false)
    @JvmField var D: SlotTable? = null
    @JvmField var n: Any? = null
    @JvmField var u: Any? = null

    companion object {
        /** Re-runs the content of [composer] against its current state. */
        @JvmStatic
        fun b(composer: SlotComposer, from: Any?, to: Any?) {
            composer.content(composer)
        }
    }
}
