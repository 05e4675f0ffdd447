/*
 * The caller builds the parameter Bundle, which must not be null.
 */
package app.network

import android.os.Bundle

/** Logs the app-exception analytics event. */
interface ExceptionLogger {
    fun logAppExceptionEvent(params: Bundle)
}
