/*
 * A marker interface; the failure text is null when the exception had no message.
 */
package bluetooth

/**
 * The result of connecting a printer: ConnectionEstablished, or ConnectionFailed with the error
 * text.
 */
interface ConnectionEvent

data class ConnectionFailed(val exception: String?) : ConnectionEvent
