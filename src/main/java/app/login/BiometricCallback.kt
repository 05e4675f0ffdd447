/*
 * Sends each biometric prompt outcome to a screen chosen by kind. Kind 0 expects target to be a
 * LoginController, 1 a HubActivity, 2 an OnBoardingActivity, and any other value a
 * WebViewActivity. If target does not match kind, the cast throws. Only kind 0 reacts to success.
 */
package app.login

import app.connection.ui.AuthenticationCallback
import app.crash.CrashReporter
import net.jalvovia.HttpUtil.Companion.restartLoginAfterBiometricError as startBiometricErrorActivity
import net.jalvovia.HttpUtil.Companion.startLogout as startLogoutActivity
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity
import uk.co.alnolia.colleaguehub.main.HubActivity
import uk.co.alnolia.colleaguehub.main.OnBoardingActivity
import uk.co.alnolia.colleaguehub.main.WebViewActivity

class BiometricCallback(val kind: Int, val target: Any) : AuthenticationCallback() {
    /**
     * On the login screen this switches the view to state 2 on the UI thread. On any other screen
     * it records a non-fatal error with its code and text, then restarts login.
     */
    override fun onFailed(errCode: Int, errStr: CharSequence) { when (kind) {
        0 -> (target as LoginController).activity.runOnUiThread(LoginViewStateUpdater(target.activity, 2))
        1 -> { CrashReporter.getInstance().recordException(Exception("Non-fatal Biometric error: $errCode:$errStr")); startBiometricErrorActivity(target as HubActivity) }
        2 -> { CrashReporter.getInstance().recordException(Exception("Non-fatal Biometric error: $errCode:$errStr")); startBiometricErrorActivity(target as OnBoardingActivity) }
        else -> { CrashReporter.getInstance().recordException(Exception("Non-fatal Biometric error: $errCode:$errStr")); startBiometricErrorActivity(target as WebViewActivity) }
    } }

    /**
     * A failure that has no error code goes to logout straight away and records nothing.
     */
    override fun onFailed(reason: AuthFailure?) { when (kind) {
        0 -> (target as LoginController).activity.runOnUiThread(LoginViewStateUpdater(target.activity, 2))
        1 -> { startLogoutActivity(target as HubActivity) }
        2 -> { startLogoutActivity(target as OnBoardingActivity) }
        else -> { startLogoutActivity(target as WebViewActivity) }
    } }

    /**
     * Only the login flow reacts to success: it clears the "prompt-biometrics" flag and opens the
     * hub. Every other kind ignores success.
     */
    override fun onSucceeded() { when (kind) { 0 -> { (target as LoginController).preferences.putBoolean("prompt-biometrics", false); target.activity.navigateToHub() } } }

    /**
     * Errors are recorded as fatal and force logout, unlike onFailed with a code, which only
     * restarts login.
     */
    override fun onError(errCode: Int, errStr: CharSequence) { when (kind) {
        0 -> (target as LoginController).activity.runOnUiThread(LoginViewStateUpdater(target.activity, 2))
        1 -> { CrashReporter.getInstance().recordException(Exception("Fatal Biometric error: $errCode:$errStr")); startLogoutActivity(target as HubActivity) }
        2 -> { CrashReporter.getInstance().recordException(Exception("Fatal Biometric error: $errCode:$errStr")); startLogoutActivity(target as OnBoardingActivity) }
        else -> { CrashReporter.getInstance().recordException(Exception("Fatal Biometric error: $errCode:$errStr")); startLogoutActivity(target as WebViewActivity) }
    } }
}
