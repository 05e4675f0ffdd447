/*
 * Two biometric outcomes, two auto-logout timer outcomes, then biometrics unavailable.
 */
package app.login

/**
 * The auth check's decision; AccountLoadedCallback matches on the ordinal, so the order matters.
 */
enum class AuthCheckDecision {
    BiometricPrompt,
    BiometricDoNotPrompt,
    AutoLogoutTimerExpired,
    AutoLogoutTimerNotExpired,
    BiometricUnavailable,
}
