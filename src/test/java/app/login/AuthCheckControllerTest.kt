/*
 * Runs AuthCheckController.checkAuthentication with a real MSAL account manager, an
 * AutoLogoutTimer and a biometric checker, all over one EncryptedPreferences. Each outcome
 * callback is recorded as a string in outcomes. Failures carrying an AuthFailure are recorded in
 * its string form, so the assertions list reasons by name. The tests cover three cases: a check
 * with nobody signed in, a signed-in check decided by the timer before and after the clock moves,
 * and biometrics switched on in storage while the check cannot use them.
 */
package app.login

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.connection.ui.AuthenticationOutcome
import app.hub.AnalyticsService
import app.hub.EncryptedPreferences
import biometric.auth.BiometricKeyguardChecker
import biometric.auth.KeyCipherProvider
import com.microsoft.identity.client.SignInParameters
import com.microsoft.identity.client.exception.MsalException
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import standin.AndroidKeyStore
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AuthCheckControllerTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val outcomes = ArrayList<String>()
    private val outcome = object : AuthenticationOutcome() {
        override fun onSucceeded() { outcomes.add("succeeded") }
        override fun onFailed(reason: AuthFailure?) { outcomes.add("$reason") }
        override fun onFailed(errCode: Int, errString: CharSequence) { outcomes.add("soft") }
        override fun onError(errCode: Int, errString: CharSequence) { outcomes.add("fatal $errString") }
    }
    private lateinit var storage: EncryptedPreferences
    private lateinit var timer: AutoLogoutTimer
    private lateinit var controller: AuthCheckController

    @Before
    fun setUp() {
        // Must come before EncryptedPreferences is built, which happens again in each test's
        // setUp.
        AndroidKeyStore.install()
        storage = EncryptedPreferences(context)
        val analytics = object : AnalyticsService {
            override fun logEvent(event: String, parameters: HashMap<String, String>?) {}
        }
        timer = AutoLogoutTimer(storage, context, analytics)
        controller = AuthCheckController(
            MsalAccountManager(), timer, BiometricKeyguardChecker(KeyCipherProvider(storage, analytics)), storage, analytics,
        )
    }

    private fun check() {
        controller.checkAuthentication(context, activity, outcome)
        // Idles the main looper so any outcome delivered on the main thread is in outcomes before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Loads the current account first so singleAccountApp is set, then signs in with a
     * SignInCallback. Each step idles the looper so its MSAL callbacks have run before the next
     * step. The continuation passed in ignores its result.
     */
    private fun signIn() {
        (controller.accountManager as MsalAccountManager).loadCurrentAccount(context, object : AccountCallback() {
            override fun onAccountLoaded() {}
            override fun onException(exception: MsalException) {}
            override fun onFailure(failure: AccountLoadFailure?) {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        controller.accountManager.singleAccountApp!!.signIn(
            SignInParameters.builder().withLoginHint("alex.morgan@myshop.example")
                .withCallback(SignInCallback(controller.accountManager as MsalAccountManager, kotlin.coroutines.Continuation(kotlin.coroutines.EmptyCoroutineContext) {}))
                .build()
        )
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun noSignedInAccountFailsTheCheck() {
        check()
        // With no signIn, the check reports MsalLoadAccountFailed and no other outcome.
        assertEquals(listOf("MsalLoadAccountFailed"), outcomes)
    }

    @Test
    fun withoutBiometricsTheTimerDecides() {
        signIn()
        timer.startTimer()
        check()
        // Moves the clock 245 minutes past the start of the timer. The first check succeeded, and
        // the same check now fails with TimerExpired.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4 * 60 + 5))
        check()
        assertEquals(listOf("succeeded", "TimerExpired"), outcomes)
    }

    @Test
    fun biometricsOnButUnavailableIsFatal() {
        signIn()
        // Only the stored flag turns biometrics on here, and the check then ends in onError with
        // Biometric unavailable instead of succeeding.
        storage.putBoolean("using-biometrics", true)
        check()
        assertEquals(listOf("fatal Biometric unavailable"), outcomes)
    }
}
