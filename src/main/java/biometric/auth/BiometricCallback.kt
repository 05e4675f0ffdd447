package biometric.auth

import androidx.biometric.s_2

import app.connection.ui.AuthenticationOutcome

import app.hub.AnalyticsTracker

class BiometricCallback(
    val outcome: AuthenticationOutcome,
    val keyProvider: KeyCipherProvider
) : com.bumptech.glide.e_2() {
    /**
     * The listed codes are reported through onFailed. Any other code, including unknown ones, goes
     * to onError.
     */
    override fun o(errCode: Int, errString: CharSequence) =
        when (errCode) {
            // Unable to process, timeout, canceled, user canceled, negative button
            2, 3, 5, 10, 13 -> outcome.onFailed(errCode, errString)

            else -> outcome.onError(errCode, errString)
        }

    /**
     * Code 0 marks a biometric that was read but did not match.
     */
    override fun p() =
        outcome.onFailed(0, "Biometric is valid but not recognized")

    /**
     * The event is logged before onSucceeded so it is recorded even if the outcome handler throws.
     */
    override fun q(result: s_2) {
        val analytics = keyProvider.analytics
        (analytics as AnalyticsTracker).logEvent("biometric_sign_in", hashMapOf("category" to "user"))
        outcome.onSucceeded()
    }
}
