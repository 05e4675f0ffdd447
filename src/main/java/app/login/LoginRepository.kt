/*
 * login and finishLogin are plain calls, while signOut, prepareLogin and the account error handler
 * suspend and must run in a coroutine.
 */
package app.login

import android.content.Context
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity

/**
 * The login screen's presenter (implemented by LoginController).
 */
interface LoginRepository {
    fun login(loginHint: String, activity: LoginActivity)
    fun finishLogin(authorised: Boolean)
    suspend fun signOut(context: Context)
    suspend fun prepareLogin()
    suspend fun loginAccountErrorHandler(failure: AccountLoadFailure?, activity: LoginActivity)
}
