/*
 * Declares one call, execute, whose result may be any value or null.
 */
package actions

/** Work run under the event store's guard. */
interface ActionListener {
    fun execute(): Any?
}
