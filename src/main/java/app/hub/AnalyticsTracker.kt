package app.hub

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.HashMap

import app.user.UserInfo

/**
 *  Analytics Logger
 */
internal class AnalyticsTracker(
    private val firebaseAnalytics: FirebaseAnalytics,
    private val settings: UserInfo,
) : AnalyticsService {
    /**
     * Exceptions thrown while building or sending the event are caught and recorded, never passed
     * to the caller.
     */
    override fun logEvent(event: String, parameters: HashMap<String, String>?) {
        try {
            // The fixed keys put below overwrite caller parameters of the same name.
            val bundle = toBundle(parameters)

            // add app name  (which app are we sending the event from?)
            bundle.putString("app_name", "Colleague Hub")

            // add device id
            bundle.putString("id", settings.userInfo.oid)

            // get current profile details
            val profile = settings.stores.firstOrNull()

            // add store code
            bundle.putString("storeCode", profile?.storeCode ?: "")

            firebaseAnalytics.logEvent(event, bundle)
        } catch (ex: Exception) {
            // record the failure
            FirebaseCrashlytics.getInstance().recordException(ex)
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
