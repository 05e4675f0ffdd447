/*
 * Declares a one-method transform from any event, including null, to a payload that is never null.
 */
package transport

/** Turns an event into the payload sent for it. */
interface EventTransformer {
    fun apply(value: Any?): Any
}
