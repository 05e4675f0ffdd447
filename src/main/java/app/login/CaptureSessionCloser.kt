package app.login

/**
 * Why no signed-in account could be loaded.
 */
enum class CaptureSessionCloser {
    AccountChanged,
    NoSignedInAccount,
    PublicClientApplicationNotAvailable,
}

typealias AccountResult = CaptureSessionCloser
