/*
 * Maps a future's value; any kind other than 1 returns the input unchanged, null included.
 */
package app.camerax

import androidx.arch.core.util.Function

/** Maps a future's value: kind 1 replaces it with [value]. */
class FutureTransform(@JvmField val kind: Int, @JvmField val value: Any) : Function<Any?, Any?> {
    override fun apply(input: Any?): Any? = when (kind) {
        1 -> value
        else -> input
    }
}
