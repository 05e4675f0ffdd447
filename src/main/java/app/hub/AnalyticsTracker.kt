package app.hub

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import java.util.HashMap

import me.AppSettings

/**
 *  Analytics Logger
 */
internal class AnalyticsTracker(
    private val firebaseAnalytics: FirebaseAnalytics,
    private val settings: AppSettings,
) : AnalyticsLogger {
    /**
     * Exceptions thrown while building or sending the event are caught and recorded, never passed
     * to the caller.
     */
    internal fun logEvent(event: String, parameters: HashMap<String, String>) {
        try {
            // The fixed keys put below overwrite caller parameters of the same name.
            val bundle = toBundle(parameters)

            // add app name  (which app are we sending the event from?)
            bundle.putString("app_name", "Colleague Hub")

            // add device id
            bundle.putString("id", settings.deviceInfo.id)

            // get current profile details
            val profile = settings.userProfile.firstOrNull()

            // add store code
            bundle.putString("storeCode", profile?.storeCode ?: "")

            firebaseAnalytics.logEvent(event, bundle)
        } catch (ex: Exception) {
            // record the failure
            t9.c_2.a().b(ex)
        }
    }

    companion object {

        /**
         *  Returns a bundle from a hashmap.
         */
        internal fun toBundle(parameters: HashMap<String, String>?): Bundle {
            val result = Bundle()
            // A null map yields an empty bundle, and null values are stored as "".
            if (parameters != null) {
                val mapSize = parameters.size

                for (position in 0 until mapSize) {
                    val key = parameters.keys.elementAt(position)

                    result.putString(key, parameters[key.toString()] ?: "")
                }
            }

            return result
        }
    }
}
