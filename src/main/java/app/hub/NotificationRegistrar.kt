/*
 * Registers the Firebase token with a store code and a fallback store code through the activity's
 * registration service.
 */
package app.hub

import com.google.firebase.crashlytics.FirebaseCrashlytics
import uk.co.alnolia.colleaguehub.main.HubActivity

internal class NotificationRegistrar(
    private val activity: HubActivity,
    private val firebaseToken: String,
    private val storeCode: String,
    private val fallbackStoreCode: String,
) {
    suspend fun register() {
        try {
            activity.notificationRegistrationService.registerStoreToken(firebaseToken, storeCode, fallbackStoreCode)
        } catch (exception: Exception) {
            // Any failure goes to Crashlytics, and displayError is posted to the UI thread because
            // register may run on another thread.
            FirebaseCrashlytics.getInstance().recordException(exception)
            activity.runOnUiThread {
                activity.displayError()
            }
        }
    }
}
