/*
 * A fun interface, so a lambda that takes the params Bundle can implement it.
 */
package events

import android.os.Bundle

/** Sends the app-exception event, with its parameters, to analytics. */
fun interface AnalyticsEventSender {
    fun logEvent(params: Bundle)
}
