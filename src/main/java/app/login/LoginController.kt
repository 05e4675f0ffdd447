package app.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.connection.ui.logEvent
import app.crash.CrashReporter
import app.hub.AnalyticsTracker
import app.hub.EncryptedPreferences
import app.hub.LogoutHandler
import app.user.LoginState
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

class LoginController(val activity: LoginActivity, val state: LoginState, val hubNavigator: AutoLogoutTimer, val authRepository: LogoutHandler, val biometricAuth: AuthChecker, val tracker: EncryptedPreferences, val msalClient: MsalAccountManager, val eventLogger: AnalyticsTracker, val userFetcher: UserFetcher) : LoginRepository {
    fun finishLogin(authorised: Boolean) {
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

    suspend fun loadAccount(): Boolean {
            try {
                val user = userFetcher.fetchUser()
                state.userName = user.userName
                state.roles = user.roles

                val current = msalClient.currentAccount
                val isSameAccount = current != null
                state.userInfo = if (isSameAccount)
                    AdUserInfo(
                        current.username,
                        current.id,
                        current.claims?.get("sub").toString()
                    )
                else
                    AdUserInfo("", "", "")
                return true
            } catch (ex: Exception) {
                CrashReporter.instance().recordException(ex)
            }
            return false
    }

    suspend fun signIn(context: Context, hostActivity: FragmentActivity, loginHint: String) {
            when (val result = suspendCoroutine { continuation: Continuation<LoginResult> ->
                val params = SignInParameters.builder()
                    .withActivity(hostActivity)
                    .withScope("User.Read")
                    .withPrompt(Prompt.LOGIN)
                    .withLoginHint(loginHint)
                    .withCallback(SignInCallback(msalClient, continuation))
                    .build()
                msalClient.singleAccountApp?.signIn(params) ?: continuation.resume(Cancelled)
            }) {
                is Authenticated -> {
                    activity.runOnUiThread(LoginViewStateUpdater(activity, 0))
                    if (loadAccount()) {
                        eventLogger.logEvent(
                            "sign_in",
                            hashMapOf("category" to "user", "action" to "sign_in_native_app")
                        )

                        val canUseBiometrics = biometricAuth.canAuthenticate(hostActivity)
                        tracker.putBoolean("using-biometrics", canUseBiometrics)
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
                            hubNavigator.startTimer()
                            activity.navigateToHub()
                        }
                    } else {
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
                Cancelled -> activity.runOnUiThread(LoginViewStateUpdater(activity, 2))
                is Failed -> activity.runOnUiThread(
                    LoginViewStateUpdater(
                        activity,
                        1
                    )
                )
                is AuthError -> activity.showAuthError(
                    result.exception,
                    { hostActivity.lifecycleScope.launch { signIn(context, hostActivity, loginHint) } },
                    { launchPrivacyPolicy(activity, R.string.privacy_policy_url) },
                    { launchPrivacyPolicy(activity, R.string.terms_and_conditions_url) })
            }
    }

    suspend fun signOut(context: Context) {
        state.userName = ""
        state.roles.clear()
        state.userInfo = AdUserInfo("", "", "")
        authRepository.logout(context)
        activity.runOnUiThread(LoginViewStateUpdater(activity, 1))
    }
}
