/*
 * Forwards BiometricPrompt results to an AuthenticationOutcome and logs an analytics event on
 * success.
 */
package biometric.auth

import androidx.biometric.BiometricPrompt

import app.connection.ui.AuthenticationOutcome

import app.hub.AnalyticsTracker

class BiometricCallback(
    val outcome: AuthenticationOutcome,
    val keyProvider: KeyCipherProvider
) : BiometricPrompt.AuthenticationCallback() {
    /**
     * The listed codes are reported as failures; any other code goes to onError with its code and
     * message.
     */
    override fun onAuthenticationError(errCode: Int, errString: CharSequence) =
        when (errCode) {
            // Unable to process, timeout, canceled, user canceled, negative button
            BiometricPrompt.ERROR_UNABLE_TO_PROCESS, BiometricPrompt.ERROR_TIMEOUT, BiometricPrompt.ERROR_CANCELED,
            BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON -> outcome.onFailed(errCode, errString)

            else -> outcome.onError(errCode, errString)
        }

    /**
     * A biometric that was read but not matched counts as a failure with code 0.
     */
    override fun onAuthenticationFailed() =
        outcome.onFailed(0, "Biometric is valid but not recognized")

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        // The cast means a sink that is not an AnalyticsTracker throws before onSucceeded runs.
        val analytics = keyProvider.analytics
        (analytics as AnalyticsTracker).logEvent("biometric_sign_in", hashMapOf("category" to "user"))
        outcome.onSucceeded()
    }
}
