/*
 * Alias only: BiometricAuthCallbackBase is another name for AuthenticationOutcome and adds
 * nothing.
 */
package common

typealias BiometricAuthCallbackBase = app.connection.ui.AuthenticationOutcome
