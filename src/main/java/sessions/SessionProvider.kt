package sessions

/** The clock a session generator stamps sessions with. */
interface SessionProvider
