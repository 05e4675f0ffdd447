/*
 * Authenticated may hold a null result; Failed always carries an exception, and Cancelled is a
 * single shared object.
 */
package app.login

import com.microsoft.identity.client.IAuthenticationResult

/**
 * The outcome of an interactive sign-in.
 */
sealed class LoginResult

class Authenticated(val result: IAuthenticationResult?) : LoginResult()

object Cancelled : LoginResult()

class Failed(val exception: Exception) : LoginResult()
