/*
 * Delegates to loginFlowCoroutine with the flags false, true, false, which differ from
 * NotificationLaunchLogin's only in the last two.
 */
package uk.co.alnolia.colleaguehub.authorisation

import app.login.loginFlowCoroutine

/**
 * After a biometric error elsewhere, keeps the colleague out of the hub: the login screen shows
 * the biometrics-cancelled view, from which they try again or log out.
 */
class BiometricErrorLogin(private val activity: LoginActivity) {
    suspend fun stayLoggedOut() {
        loginFlowCoroutine(false, activity, true, false)
    }
}
