/*
 * Runs sign-in for LoginActivity. signIn turns the MSAL callback into a suspending call, loads the
 * colleague record into the shared UserInfo, and then either shows the biometric prompt or starts
 * the auto-logout timer before the hub opens. finishLogin picks the next screen once sign-in is
 * settled. signOut clears UserInfo and logs out. View-state changes go through runOnUiThread with
 * LoginViewStateUpdater, whose number selects the state: 0 after MSAL success, 1 on failure or
 * sign-out, 2 on cancel.
 */
package app.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.animation.DeferredAction
import androidx.lifecycle.lifecycleScope
import app.connection.ui.logEvent
import app.crash.CrashReporter
import app.hub.AnalyticsService
import app.hub.EncryptedPreferences
import app.hub.LogoutHandler
import app.user.UserInfo
import services.LoginDataRepository
import biometric.auth.AuthChecker
import com.microsoft.identity.client.Prompt
import com.microsoft.identity.client.SignInParameters
import kotlinx.coroutines.launch
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity
import uk.co.alnolia.colleaguehub.main.WebViewActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class LoginController(val activity: LoginActivity, val state: UserInfo, val autoLogoutTimer: AutoLogoutTimer, val authRepository: LogoutHandler, val biometricAuth: AuthChecker, val preferences: EncryptedPreferences, val msalClient: MsalAccountManager, val eventLogger: AnalyticsService, val userFetcher: UserFetcher) : LoginRepository, LoginDataRepository {
    /**
     * When authorised and the launching intent has a valid "url" extra, the URL opens in
     * WebViewActivity as a notification and this activity finishes. An invalid or missing url
     * shows a toast and opens the hub. When not authorised, the hub opens directly.
     */
    override fun finishLogin(authorised: Boolean) {
        activity.runOnUiThread(LoginViewStateUpdater(activity, 1))
        if (authorised) {
            val url = activity.intent.getStringExtra("url")

            if (URLUtil.isValidUrl(url)) {
                val intent = Intent(activity, WebViewActivity::class.java).apply {
                    putExtra("uri", url)
                    putExtra("isNotification", true)
                    data = Uri.parse(Uri.parse(url).scheme + "://" + Uri.parse(url).host)
                }

                activity.startActivity(intent)
                activity.finish()
            } else {
                Toast.makeText(activity, "Unable to load notification", Toast.LENGTH_LONG).show()
                activity.navigateToHub()
            }
        } else {
            activity.navigateToHub()
        }
    }

    /**
     * Fetches the colleague record and copies its name and assignments into state. It then fills
     * AdUserInfo from the current MSAL account (username, id, and the "sub" claim or "") or uses
     * empty fields when there is no account. Any exception is recorded and the method returns
     * false. Fields assigned before the exception keep their new values.
     */
    suspend fun loadAccount(): Boolean {
            try {
                val user = userFetcher.fetchUser()
                state.userName = user.userName
                state.stores = user.assignments

                val current = msalClient.currentAccount
                // This is true whenever MSAL reports any current account.
                val isSameAccount = current != null
                state.userInfo = if (isSameAccount)
                    AdUserInfo(
                        current.username,
                        current.id,
                        current.claims?.get("sub")?.toString() ?: ""
                    )
                else
                    AdUserInfo("", "", "")
                return true
            } catch (ex: Exception) {
                CrashReporter.getInstance().recordException(ex)
            }
            return false
    }

    /**
     * Suspends until MSAL answers, then branches on the LoginResult. Authenticated goes on to load
     * the account, Cancelled and Failed only update the view, and AuthError hands retry actions to
     * the activity.
     */
    suspend fun signIn(context: Context, hostActivity: FragmentActivity, loginHint: String) {
            when (val result = suspendCoroutine { continuation: Continuation<LoginResult> ->
                val params = SignInParameters.builder()
                    .withActivity(hostActivity)
                    .withScope("User.Read")
                    .withPrompt(Prompt.LOGIN)
                    .withLoginHint(loginHint)
                    .withCallback(SignInCallback(msalClient, continuation))
                    .build()
                // If the MSAL app is not ready, the continuation resumes with Cancelled so the
                // coroutine does not wait forever. Otherwise the continuation goes to
                // SignInCallback.
                msalClient.singleAccountApp?.signIn(params) ?: continuation.resume(Cancelled)
            }) {
                is Authenticated -> {
                    // The view moves to state 0 before the colleague record loads.
                    activity.runOnUiThread(LoginViewStateUpdater(activity, 0))
                    if (loadAccount()) {
                        eventLogger.logEvent(
                            "sign_in",
                            hashMapOf("category" to "user", "action" to "sign_in_native_app")
                        )

                        // The "using-biometrics" preference stores whether biometrics are
                        // available. If they are, the prompt runs with BiometricCallback kind 0,
                        // which opens the hub on success. If not, the auto-logout timer guards the
                        // session and the hub opens at once.
                        val canUseBiometrics = biometricAuth.canAuthenticate(hostActivity)
                        preferences.putBoolean("using-biometrics", canUseBiometrics)
                        if (biometricAuth.canAuthenticate(hostActivity)) {
                            logEvent(eventLogger, "biometric_enabled")
                            biometricAuth.authenticate(
                                context,
                                true,
                                hostActivity,
                                BiometricCallback(0, this)
                            )
                        } else {
                            logEvent(eventLogger, "autologout_timer_enabled")
                            autoLogoutTimer.startTimer()
                            activity.navigateToHub()
                        }
                    } else {
                        // Without a colleague record, the user sees a toast, an event is logged,
                        // and the user is signed out, which puts the view back to state 1.
                        Toast.makeText(
                            activity,
                            "Unable to fetch user information. Please raise an incident with the help desk.",
                            Toast.LENGTH_LONG
                        ).show()
                        eventLogger.logEvent(
                            "colleague_service_record_missing",
                            hashMapOf("category" to "user")
                        )
                        signOut(context)
                    }
                }
                // Cancel shows state 2; a plain failure shows state 1.
                Cancelled -> activity.runOnUiThread(LoginViewStateUpdater(activity, 2))
                is Failed -> activity.runOnUiThread(
                    LoginViewStateUpdater(
                        activity,
                        1
                    )
                )
                is AuthError -> activity.showAuthError(
                    result.exception,
                    DeferredAction(this, context, hostActivity, loginHint, 2),
                    { login(loginHint, activity) },
                    LoginLaunchFunction(this, context, 0))
            }
    }

    /**
     * Shared user state is cleared before logout, so no name, stores or account data from the
     * previous user remain. stores is cleared in place rather than replaced.
     */
    override suspend fun signOut(context: Context) {
        state.userName = ""
        state.stores.clear()
        state.userInfo = AdUserInfo("", "", "")
        authRepository.logout(context)
        activity.runOnUiThread(LoginViewStateUpdater(activity, 1))
    }

    /**
     * Runs in the given activity's lifecycleScope, so sign-in is cancelled if that activity is
     * destroyed.
     */
    override fun login(loginHint: String, activity: LoginActivity) {
        activity.lifecycleScope.launch { signIn(activity, activity, loginHint) }
    }

    /**
     * A restored session has no colleague record in memory yet, so it is loaded before the hub
     * opens.
     */
    override suspend fun prepareLogin() {
        loadAccount()
    }

    override suspend fun loginAccountErrorHandler(failure: AccountLoadFailure?, activity: LoginActivity) =
        LoginAccountErrorHandler(failure, activity).run()

    /**
     * Once back online, a signed-in colleague whose record could not be loaded gets it now.
     */
    override suspend fun retrieveIHubData() {
        // An empty userName marks a record that was never loaded or was cleared by signOut, so a
        // reload happens only for a signed-in account in that state.
        if (msalClient.currentAccount != null && state.userName.isEmpty()) loadAccount()
    }
}
