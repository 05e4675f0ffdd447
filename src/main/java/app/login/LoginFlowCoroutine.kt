/*
 * Chooses the first step of login. When the biometric flag is set it signs out, and when
 * auto-logout applies it shows the biometrics-cancelled view. Otherwise it shows the progress
 * overlay and asks the MSAL client to load the current account, with MsalLoginCallback taking over
 * from there.
 */
package app.login

import kotlin.jvm.internal.Ref
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity

internal suspend fun loginFlowCoroutine(
    biometricEnabled: Boolean,
    activity: LoginActivity,
    autoLogout: Boolean,
    allowBiometricPrompt: Boolean
) {
    if (biometricEnabled) {
        activity.signOut()
        return
    }

    if (autoLogout) {
        activity.runOnUiThread(LoginViewStateUpdater(activity, 3))
        return
    }

    activity.runOnUiThread(LoginViewStateUpdater(activity, 0))
    // The callback keeps a reference to itself so that its retry action can reuse it.
    val accountCallback = Ref.ObjectRef<AccountCallback>()
    accountCallback.element = MsalLoginCallback(activity, allowBiometricPrompt, accountCallback)
    val presenter = activity.presenter
    val accountCallback2 = accountCallback.element
    if (accountCallback2 != null) {
        (presenter as LoginController).msalClient.loadCurrentAccount(activity, accountCallback2)
        return
    }

    throw UninitializedPropertyAccessException("lateinit property accountCallback has not been initialized")
}
