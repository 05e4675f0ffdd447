package app.login

/**
 * Why the auth check failed.
 */
enum class FutureTransform {
    TimerExpired,
    MsalLoadAccountFailed,
}

typealias AuthResult = FutureTransform
