/*
 * A single-method sink interface plus the named event it forwards.
 */
package sinks

/** Receives forwarded events. */
fun interface ResultSink {
    fun forwardEvent(event: ResultEvent)
}

/** An event passed from sink to sink. */
class ResultEvent(@JvmField val name: String)
