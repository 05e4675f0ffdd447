/*
 * s logs at verbose level and t logs a warning with an optional throwable, both under one fixed
 * tag.
 */
package crashlytics

import android.util.Log

/** Crashlytics' log: verbose and warning messages under its tag. */
object CrashlyticsLogger {
    fun s(message: String) {
        Log.v("FirebaseCrashlytics", message)
    }

    fun t(message: String, error: Throwable?) {
        Log.w("FirebaseCrashlytics", message, error)
    }
}
