package app.login

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import app.colleague.Assignment
import app.colleague.ColleagueRecord
import app.hub.AnalyticsService
import app.hub.EncryptedPreferences
import app.hub.LogoutHandler
import app.hub.TokenRegistrar
import app.user.UserInfo
import biometric.auth.BiometricKeyguardChecker
import biometric.auth.KeyCipherProvider
import com.microsoft.identity.client.exception.MsalException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.AndroidKeyStore
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity
import uk.co.alnolia.colleaguehub.main.HubActivity
import uk.co.alnolia.colleaguehub.main.WebViewActivity
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class LoginControllerTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val user = UserInfo()
    private lateinit var storage: EncryptedPreferences
    private lateinit var activity: LoginActivity

    /** What the colleague service answers: the record, or null when the colleague has none. */
    private var record: ColleagueRecord? = null

    @Before
    fun setUp() {
        AndroidKeyStore.install()
        storage = EncryptedPreferences(context)
        activity = Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("url", "https://docs.example/notice"))
            .get()
        activity.setContentView(R.layout.authorisation_login_activity)
        val analytics = object : AnalyticsService {
            override fun logEvent(event: String, parameters: HashMap<String, String>?) {}
        }
        val msal = MsalAccountManager()
        val cipher = KeyCipherProvider(storage, analytics)
        val push = object : TokenRegistrar {
            override suspend fun unregisterToken(token: String) = true
            override suspend fun registerStoreToken(token: String, storeCode: String, fallbackStoreCode: String) = true
        }
        activity.presenter = LoginController(
            activity, user, AutoLogoutTimer(storage, context, analytics), LogoutHandler(storage, cipher, msal, push),
            BiometricKeyguardChecker(cipher), storage, msal, analytics,
            object : UserFetcher {
                override suspend fun fetchUser() = record ?: throw IOException("Colleague record does not exist")
            },
        )
        msal.loadCurrentAccount(context, object : AccountCallback() {
            override fun onAccountLoaded() {}
            override fun onException(exception: MsalException) {}
            override fun onFailure(failure: AccountLoadFailure?) {}
        })
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun colleagueWithRecordReachesTheHub() {
        record = ColleagueRecord("Alex Morgan", arrayListOf(Assignment("1001", "2001", "G4")), AdUserInfo("", "", ""))

        activity.presenter.login("alex.morgan@myshop.example", activity)
        idle()

        assertEquals("Alex Morgan", user.userName)
        assertEquals("1001", user.stores[0].storeCode)
        assertEquals("alex.morgan@myshop.example", user.userInfo.username)
        // Without strong biometrics the auto-logout timer guards the session.
        assertNotEquals("", storage.getString("auth-time-stamp"))
        assertEquals(HubActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun colleagueWithoutRecordIsToldAndSignedOut() {
        activity.presenter.login("unknown@myshop.example", activity)
        idle()

        assertEquals(
            "Unable to fetch user information. Please raise an incident with the help desk.",
            ShadowToast.getTextOfLatestToast(),
        )
        assertEquals("", user.userName)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBarHolder).visibility)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun msalErrorOffersRetryAndLogout() {
        activity.presenter.login("", activity)
        idle()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("A client error occurred. You can try again.", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        assertEquals("Logout", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)
    }

    @Test
    fun finishLoginOpensTheNotificationOnlyWhenAuthorised() {
        activity.presenter.finishLogin(true)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, opened.component!!.className)
        assertEquals("https://docs.example/notice", opened.getStringExtra("uri"))

        activity.presenter.finishLogin(false)
        assertEquals(HubActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
