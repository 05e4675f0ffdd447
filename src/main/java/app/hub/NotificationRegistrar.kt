package app.hub

import t9.c_2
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
            c_2.a().b(exception)
            activity.runOnUiThread {
                activity.displayError()
            }
        }
    }
}
