/*
 * Either the session timer ran out or MSAL failed to load the account.
 */
package app.login

/**
 * Why the auth check failed.
 */
enum class AuthFailure {
    TimerExpired,
    MsalLoadAccountFailed,
}
