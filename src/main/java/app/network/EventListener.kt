/*
 * Listeners must accept a null event name or parameter bundle.
 */
package app.network

import android.os.Bundle

/** Told of each analytics event logged. */
interface EventListener {
    fun onEvent(parameters: Bundle?, name: String?)
}
