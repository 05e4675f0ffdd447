/*
 * A base callback with four abstract outcomes. The onAuth methods forward to them, and the aliases
 * give the same class two more names.
 */
package app.connection.ui

import app.login.AuthFailure

/**
 * The outcome of an auth check or a biometric prompt: success, failure with its reason, a soft
 * error (cancelled or not recognised: the colleague may try again) or a fatal error.
 */
abstract class AuthenticationOutcome {
    abstract fun onSucceeded()
    abstract fun onFailed(reason: AuthFailure?)
    abstract fun onFailed(errCode: Int, errString: CharSequence)
    abstract fun onError(errCode: Int, errString: CharSequence)

    fun onAuthSucceeded() = onSucceeded()
    fun onAuthFailed(reason: AuthFailure) = onFailed(reason)
    /**
     * errString is passed through unchanged as a CharSequence.
     */
    fun onAuthError(errCode: Int, errString: String) = onError(errCode, errString)
}

typealias AuthOutcomeCallback = AuthenticationOutcome
typealias AuthenticationCallback = AuthenticationOutcome
