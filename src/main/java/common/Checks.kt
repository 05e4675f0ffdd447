/*
 * The same check as Requirements.checkState: message first, and IllegalStateException when the
 * condition is false.
 */
package common

object Checks {
    /** Throws IllegalStateException with [message] when [condition] is false. */
    @JvmStatic
    fun checkState(message: String, condition: Boolean) {
        check(condition) { message }
    }
}
