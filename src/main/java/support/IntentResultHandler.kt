/*
 * Declares a single-method intent handler and a holder for a mutable map keyed by string.
 */
package support

import android.content.Intent

/** Finishes the work started for an intent. */
fun interface IntentResultHandler {
    fun handle(intent: Intent)
}

/** Pending requests by key. */
class MapHolder {
    @JvmField
    val entries: MutableMap<String, Any?> = HashMap()
}
