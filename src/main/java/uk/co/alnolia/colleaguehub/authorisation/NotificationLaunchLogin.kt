/*
 * Suspends through loginFlowCoroutine with the flags false, false, true, the reverse of
 * BiometricErrorLogin's last two flags.
 */
package uk.co.alnolia.colleaguehub.authorisation

import app.login.loginFlowCoroutine

/**
 * Launch from a tapped notification: restores the session (biometric prompt or auto-logout check),
 * then opens the notification's url.
 */
class NotificationLaunchLogin {
    suspend fun performBiometricActions(activity: LoginActivity) {
        loginFlowCoroutine(false, activity, false, true)
    }
}
