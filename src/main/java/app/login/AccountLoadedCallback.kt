/*
 * Decides, once the current account has loaded, whether the user may continue, and reports the
 * result through AuthOutcomeCallback. The biometrics preference is checked first, so while it is
 * on the auto-logout timer is never consulted; otherwise the timer alone decides. The chosen
 * AuthCheckDecision is reduced to its ordinal and dispatched. Account load exceptions and failures
 * are logged to analytics and both reported as MsalLoadAccountFailed.
 */
package app.login

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.connection.ui.AuthOutcomeCallback
import com.microsoft.identity.client.exception.MsalException

/**
 * The branches below match on AuthCheckDecision ordinals, so they depend on the order of its
 * entries. Reordering them changes which branch runs.
 */
class AccountLoadedCallback(
    private val authCheckController: AuthCheckController,
    private val context: Context,
    private val activity: FragmentActivity,
    private val outcome: AuthOutcomeCallback
): AccountCallback() {
    override fun onAccountLoaded() {
        val controller = authCheckController
        val prefs = controller.storage
        val usingBiometrics = prefs.getEncryptedPreferences().getBoolean("using-biometrics", false)
        val biometricHelper = controller.biometricHelper
        val ctx = context
        // Both flags are read from encrypted preferences. prompt-biometrics defaults to true, so a
        // device that can authenticate is prompted until that flag reads false.
        val ordinal = (if (usingBiometrics) {
            when {
                !biometricHelper.canAuthenticate(ctx) -> AuthCheckDecision.BiometricUnavailable
                prefs.getEncryptedPreferences().getBoolean("prompt-biometrics", true) -> AuthCheckDecision.BiometricPrompt
                else -> AuthCheckDecision.BiometricDoNotPrompt
            }
        } else if (controller.autoLogoutTimer.shouldAutoLogout()) {
            AuthCheckDecision.AutoLogoutTimerExpired
        } else {
            AuthCheckDecision.AutoLogoutTimerNotExpired
        }).ordinal
        val outcomeCallback = outcome
        when (ordinal) {
            0 -> {
                // prompt-biometrics is written as false before authentication starts, whatever the
                // outcome of the attempt.
                prefs.putBoolean("prompt-biometrics", false)
                biometricHelper.delegate.authenticate(ctx, false, activity, outcomeCallback)
            }
            1 -> {
                // No prompt needed
                outcomeCallback.onAuthSucceeded()
            }
            2 -> {
                hashMapOf("action" to "autologout_timer_expired").run { controller.analytics.logEvent("authentication_check", this) }
                outcomeCallback.onAuthFailed(AuthFailure.TimerExpired)
            }
            3 -> {
                hashMapOf("action" to "autologout_timer_not_expired").run { controller.analytics.logEvent("authentication_check", this) }
                outcomeCallback.onAuthSucceeded()
            }
            4 -> {
                hashMapOf("action" to "biometric_unavailable").run { controller.analytics.logEvent("authentication_check", this) }
                // Error code 0 is passed with a fixed message, and no biometric attempt is made.
                outcomeCallback.onAuthError(0, "Biometric unavailable")
            }
        }
    }

    override fun onException(exception: MsalException) {
        hashMapOf("action" to "msal_load_account_exception").run { authCheckController.analytics.logEvent("authentication_check", this) }
        outcome.onAuthFailed(AuthFailure.MsalLoadAccountFailed)
    }

    override fun onFailure(failure: AccountLoadFailure?) {
        hashMapOf("action" to "msal_load_account_failed").run { authCheckController.analytics.logEvent("authentication_check", this) }
        outcome.onAuthFailed(AuthFailure.MsalLoadAccountFailed)
    }

}
