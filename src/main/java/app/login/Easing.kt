package app.login

/**
 * The auth check's decision; AccountLoadedCallback matches on the ordinal, so the order matters.
 */
enum class Easing {
    BiometricPrompt,
    BiometricDoNotPrompt,
    AutoLogoutTimerExpired,
    AutoLogoutTimerNotExpired,
    BiometricUnavailable,
}
