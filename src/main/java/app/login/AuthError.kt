/*
 * Carries the MSAL exception from a failed sign-in as one of the LoginResult outcomes.
 */
package app.login

import com.microsoft.identity.client.exception.MsalException

data class AuthError(val exception: MsalException) : LoginResult() {
    override fun toString(): String = "Error(exception=$exception)"
}
