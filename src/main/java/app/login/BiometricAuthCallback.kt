/*
 * Reacts to biometric prompt outcomes during login. Soft failures show the biometrics-cancelled
 * view so the user can retry or log out. A fatal error is reported and signs the user out. Success
 * clears the biometric prompt flag and then completes login.
 */
package app.login

import androidx.lifecycle.lifecycleScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import common.BiometricAuthCallbackBase
import kotlinx.coroutines.launch
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity

class BiometricAuthCallback(
    private val activity: LoginActivity,
    private val allowBiometricPrompt: Boolean
) : BiometricAuthCallbackBase() {
    override fun onFailed(reason: AuthFailure?) {
        // State 3 falls into the updater's default branch, which shows the biometrics-cancelled
        // view; runOnUiThread keeps the view changes on the main thread.
        activity.runOnUiThread(LoginViewStateUpdater(activity, 3))
    }

    override fun onFailed(i: Int, errStr: CharSequence) {
        FirebaseCrashlytics.getInstance().recordException(Exception("Non-fatal Biometric error: $i:$errStr"))
        activity.runOnUiThread(LoginViewStateUpdater(activity, 3))
    }

    override fun onError(i: Int, errStr: CharSequence) {
        val exception = Exception("Fatal Biometric error: $i:$errStr")
        FirebaseCrashlytics.getInstance().recordException(exception)
        activity.analyticsService.logEvent("biometric_fatal_error", null)
        activity.lifecycleScope.launch {
            val login = activity
            login.signOut()
        }
    }

    override fun onSucceeded() {
        val preferences = activity.sharedPreferenceService
        preferences.putBoolean("prompt-biometrics", false)
        activity.presenter.finishLogin(allowBiometricPrompt)
    }
}
