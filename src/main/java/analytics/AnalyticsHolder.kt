/*
 * Holds one FirebaseAnalytics slot that starts null. @JvmField exposes it to Java as a plain
 * static field.
 */
package analytics

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The one analytics instance every AnalyticsTracker shares, made on first use under lock.
 */
object AnalyticsHolder {
    @JvmField
    var instance: FirebaseAnalytics? = null

    val lock = Any()
}
