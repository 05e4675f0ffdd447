/*
 * Precondition helpers for Java callers: checkNotNull throws NullPointerException, checkState
 * throws IllegalStateException, and checkState takes the message before the condition.
 */
package checks

object Requirements {
    /** Throws NullPointerException with [message] when [value] is null. */
    @JvmStatic
    fun checkNotNull(value: Any?, message: String) {
        if (value == null) throw NullPointerException(message)
    }

    /** Throws IllegalStateException with [message] when [condition] is false. */
    @JvmStatic
    fun checkState(message: String, condition: Boolean) {
        check(condition) { message }
    }
}
