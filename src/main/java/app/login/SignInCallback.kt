/*
 * Turns MSAL's three callbacks into one LoginResult that resumes the awaiting coroutine.
 */
package app.login

import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the signing-in coroutine once with the MSAL outcome; a success stores the account.
 */
class SignInCallback(
    private val manager: MsalAccountManager,
    private val continuation: Continuation<LoginResult>
) : AuthenticationCallback {
    override fun onSuccess(authenticationResult: IAuthenticationResult?) {
        // Stored before resuming, so code after the suspension sees the new account; a null result
        // sets it to null.
        manager.currentAccount = authenticationResult?.account
        continuation.resume(Authenticated(authenticationResult))
    }

    override fun onError(exception: MsalException?) {
        // A missing exception still resumes the coroutine, with Failed, rather than leaving it
        // waiting.
        continuation.resume(exception?.let { AuthError(it) } ?: Failed(Exception("MSAL error without Exception")))
    }

    override fun onCancel() {
        continuation.resume(Cancelled)
    }
}
