package sessions

/** A session lifecycle event: its type and the session's fields. */
class SessionEvent(@JvmField val eventType: String, @JvmField val sessionData: Map<String, Any?>)
