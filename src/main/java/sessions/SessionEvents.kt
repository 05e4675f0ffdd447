/*
 * Encodes a SessionEvent as JSON text: a top-level event_type string plus a session_data object
 * built from the event's map.
 */
package sessions

import org.json.JSONObject

object SessionEvents {
    /** Encodes a session event as JSON text. */
    @JvmField
    val SESSION_EVENT_ENCODER = Encoder()

    class Encoder {
        fun encode(event: SessionEvent): String =
            JSONObject().put("event_type", event.eventType).put("session_data", JSONObject(event.sessionData)).toString()
    }
}
