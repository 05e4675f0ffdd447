/*
 * Starts an authentication check by loading the current account and handing the result to
 * AccountLoadedCallback, which uses this controller's timer, biometric helper, storage and
 * analytics. Only exceptions thrown synchronously by loadCurrentAccount reach the catch block.
 * Those are logged and crash-reported, then reported as error code 0 with the exception message,
 * or an empty string.
 */
package app.login

import android.content.Context
import androidx.fragment.app.FragmentActivity
import biometric.auth.AuthChecker
import app.connection.ui.AuthOutcomeCallback
import app.crash.CrashReporter
import app.hub.AnalyticsService
import app.hub.PreferenceStorage

class AuthCheckController(
    val accountManager: AccountManager,
    val autoLogoutTimer: AutoLogoutScheduler,
    val biometricHelper: AuthChecker,
    val storage: PreferenceStorage,
    val analytics: AnalyticsService
) : AuthChecks {

    override fun checkAuthentication(
        context: Context,
        activity: FragmentActivity,
        outcome: AuthOutcomeCallback
    ) {
        try {
            accountManager.loadCurrentAccount(
                context,
                AccountLoadedCallback(
                    authCheckController = this,
                    context = context,
                    activity = activity,
                    outcome = outcome
                )
            )
        } catch (ex: Exception) {
            hashMapOf("action" to "exception").run {
                analytics.logEvent("authentication_check", this)
            }
            CrashReporter.getInstance().recordException(ex)
            outcome.onAuthError(0, ex.message ?: "")
        }
    }
}
