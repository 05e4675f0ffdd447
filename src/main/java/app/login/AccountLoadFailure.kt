/*
 * The type both AccountCallback.onFailure and LoginRepository.loginAccountErrorHandler take,
 * nullable in each.
 */
package app.login

/**
 * Why no signed-in account could be loaded.
 */
enum class AccountLoadFailure {
    AccountChanged,
    NoSignedInAccount,
    PublicClientApplicationNotAvailable,
}
