/*
 * Receives the result of loading the current MSAL account and decides how login continues. When an
 * account loads, it starts a biometric prompt, signs out because biometrics are unavailable or the
 * auto-logout timer expired, or finishes login. A load failure goes to the presenter's error
 * handler. An MSAL exception shows an auth error whose retry reloads the account with the callback
 * found through the shared holder.
 */
package app.login

import androidx.lifecycle.lifecycleScope
import com.microsoft.identity.client.exception.MsalException
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity

internal class MsalLoginCallback(
    private val activity: LoginActivity,
    private val allowBiometricPrompt: Boolean,
    private val accountCallbackHolder: Ref.ObjectRef<AccountCallback>
) : AccountCallback() {
    override fun onAccountLoaded() {
        activity.lifecycleScope.launch {
            // prepareLogin runs before any branch, so it happens whether login ends in a prompt, a
            // sign-out or finishLogin.
            activity.presenter.prepareLogin()
            val controller = activity.presenter as LoginController
            // A missing flag counts as false, sending the user down the non-biometric path.
            val usingBiometrics = controller.preferences.getEncryptedPreferences()
                .getBoolean("using-biometrics", false)
            val analyticsService = controller.eventLogger
            if (usingBiometrics) {
                if (controller.biometricAuth.canAuthenticate(activity)) {
                    val loginView = controller.activity as LoginActivity
                    val viewPresenter = loginView.presenter
                    val biometricCallback = BiometricAuthCallback(loginView, allowBiometricPrompt)
                    val biometricHelper = (viewPresenter as LoginController).biometricAuth
                    // The biometric result is then handled by BiometricAuthCallback, which passes
                    // allowBiometricPrompt on to finishLogin on success.
                    biometricHelper.authenticate(loginView, false, loginView, biometricCallback)
                } else {
                    analyticsService.logEvent(
                        "sign_out",
                        hashMapOf("category" to "user", "action" to "biometric_not_enabled")
                    )
                    controller.signOut(activity)
                }
            } else {
                if (controller.autoLogoutTimer.shouldAutoLogout()) {
                    analyticsService.logEvent(
                        "sign_out",
                        hashMapOf(
                            "category" to "user",
                            "action" to "autologout_timer_expired",
                            "call_site" to "LoginPresenter"
                        )
                    )
                    controller.signOut(activity)
                } else {
                    controller.finishLogin(allowBiometricPrompt)
                }
            }
        }
    }

    override fun onFailure(failure: AccountLoadFailure?) {
        activity.lifecycleScope.launch {
            activity.presenter.loginAccountErrorHandler(failure, activity)
        }
    }

    /**
     * Nothing is shown unless the presenter is a LoginController; the retry reads the holder when
     * it runs, reusing whichever callback it then holds.
     */
    override fun onException(exception: MsalException) {
        val presenter = activity.presenter
        if (presenter is LoginController) {
            (presenter.activity as LoginActivity).showAuthError(
                exception,
                {
                    (activity.presenter as LoginController).msalClient
                        .loadCurrentAccount(activity, accountCallbackHolder.element)
                },
                LoginErrorAction(activity, 1),
                LoginErrorAction(activity, 2)
            )
        }
    }
}
