package app.hub

import com.google.firebase.crashlytics.FirebaseCrashlytics
import uk.co.alnolia.colleaguehub.main.HubActivity

internal class NotificationRegistrar(
    private val activity: HubActivity,
    private val firebaseToken: String,
    private val userId: String,
    private val state: String,
) {
    /**
     * A failure is passed on and the error is shown on the UI thread, because registration may
     * finish on another thread.
     */
    suspend fun register() {
        try {
            (activity.notificationRegistrationService as PushTokenRegistrar).registerStoreToken(firebaseToken, userId, state)
        } catch (exception: Exception) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            activity.runOnUiThread {
                activity.displayError()
            }
        }
    }
}
