/*
 * These tests drive LoginActivity end to end against the sign-in and backend servers. They cover
 * known and unknown colleagues, a second launch, an empty id, and launches marked by the
 * IS_LOGOUT, IS_BIOMETRIC_ERROR and google.message_id extras. Each test gets its own Backend
 * through BackendPerTest, and the keystore is installed before the application is created. Most
 * steps finish on other threads, so checks go through await, which idles the main looper and
 * returns the first non-null value. Booleans are turned into null with takeIf until they hold.
 */
package uk.co.alnolia.colleaguehub.authorisation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ApplicationProvider
import app.hub.EncryptedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.AndroidKeyStore
import uk.co.alnolia.colleaguehub.Host
import uk.co.alnolia.colleaguehub.Host.pressSignIn
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.HubActivity
import uk.co.alnolia.colleaguehub.main.WebViewActivity

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    /**
     * The rule starts a fresh server and points the app at it before every test.
     */
    @get:Rule
    val standIn = Host.BackendPerTest()

    private fun launch(intent: Intent = Intent()): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        // validatedNetwork runs after setup, since it reports only to callbacks that are already
        // registered.
        Host.validatedNetwork()
        return activity
    }

    /**
     * Compares with VISIBLE, so both INVISIBLE and GONE count as not shown.
     */
    private fun LoginActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Waits until the latest toast starts with the sign-out text, ignoring any other toast shown
     * before it.
     */
    private fun signedOutToast() = await { ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith("You've signed out") } }

    /** The hub among the activities started so far (the first is the notification permission request). */
    private fun startedHub(activity: LoginActivity) =
        generateSequence { shadowOf(activity).nextStartedActivity }
            .firstOrNull { it.component?.className == HubActivity::class.java.name }

    /** Idles the main looper while the sign-in stand-in and the backend answer on other threads. */
    private fun <T> await(until: () -> T?): T? {
        // 200 rounds with 50 ms sleeps give up after roughly 10 s plus idling time and return
        // null, which the calling assertion then reports.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // The return leaves await itself with the first non-null value.
            until()?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    @Test
    fun aKnownColleagueSignsInAndReachesTheHub() {
        val activity = pressSignIn("alex.morgan@myshop.example")
        assertNotNull(await { startedHub(activity) })
    }

    @Test
    fun aColleagueUnknownToTheBackendGetsTheToastAndStaysSignedOut() {
        val activity = pressSignIn("nobody@myshop.example")
        val toast = await { ShadowToast.getTextOfLatestToast() }
        assertEquals("Unable to fetch user information. Please raise an incident with the help desk.", toast)
        // startedHub drains the queue of started activities, so null means no hub was started at
        // any point so far.
        assertNull(startedHub(activity))
    }

    @Test
    fun aSecondLaunchAfterSignInGoesStraightToTheHub() {
        // The second activity reaches the hub with no new sign-in, which shows the first sign-in
        // was kept.
        assertNotNull(await { startedHub(pressSignIn("sam.taylor@shop.example")) })
        val second = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertNotNull(await { startedHub(second) })
    }

    @Test
    fun anEmptyUserIdGetsTheSignInError() {
        pressSignIn("")
        val dialog = await { ShadowDialog.getLatestDialog() }
        // The empty id fails the sign-in with this client error message.
        assertEquals("A client error occurred. You can try again.", dialog?.findViewById<TextView>(android.R.id.message)?.text.toString())
    }

    @Test
    fun aLogoutLaunchSignsTheColleagueOut() {
        assertNotNull(await { startedHub(pressSignIn("alex.morgan@myshop.example")) })
        // A new LoginActivity launched with IS_LOGOUT signs out the colleague who just signed in.
        launch(Intent().putExtra("IS_LOGOUT", true))
        assertEquals("You've signed out of your account.", signedOutToast())
        // The MSAL account goes once the push token is dropped (LogoutHandler's ClearTokenCoroutine).
        val msal = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("com.microsoft.identity.client.account", 0)
        // Polls the MSAL account preferences until the username is gone. takeIf turns false into
        // null, so await keeps waiting.
        assertEquals(true, await { (msal.getString("username", null) == null).takeIf { it } })
    }

    @Test
    fun aBiometricErrorLaunchShowsTheCancelledViewWhoseButtonsRetryOrLogOut() {
        assertNotNull(await { startedHub(pressSignIn("alex.morgan@myshop.example")) })
        val locked = launch(Intent().putExtra("IS_BIOMETRIC_ERROR", true))
        assertEquals(true, await { locked.shown(R.id.biometric_cancelled).takeIf { it } })
        // Try again on the cancelled view leads to the hub, since the earlier sign-in is still in
        // place.
        locked.findViewById<View>(R.id.biometric_cancelled).findViewById<View>(R.id.btnErrorTryAgain).performClick()
        assertNotNull(await { startedHub(locked) })

        val again = launch(Intent().putExtra("IS_BIOMETRIC_ERROR", true))
        assertEquals(true, await { again.shown(R.id.biometric_cancelled).takeIf { it } })
        again.findViewById<View>(R.id.btnLogout).performClick()
        assertEquals("You've signed out of your account.", signedOutToast())
        // Once logout has run, the cancelled view is hidden.
        assertEquals(false, again.shown(R.id.biometric_cancelled))
    }

    @Test
    fun aBiometricErrorWithBiometricsSetUpTurnsThemOffAndSignsOut() {
        assertNotNull(await { startedHub(pressSignIn("alex.morgan@myshop.example")) })
        val preferences = EncryptedPreferences(ApplicationProvider.getApplicationContext())
        // Any value under key-iv makes biometrics look set up, and the assertion below checks that
        // the launch empties it.
        preferences.putString("key-iv", "enrolled")
        launch(Intent().putExtra("IS_BIOMETRIC_ERROR", true))
        // The dialog is picked out by its OK button, since other dialogs may have been shown
        // earlier.
        val dialog = await { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().firstOrNull { it.getButton(DialogInterface.BUTTON_POSITIVE)?.text == "OK" } }!!
        assertEquals("", preferences.getString("key-iv"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("You've signed out of your account.", signedOutToast())
    }

    /** The stand-in never cancels a sign-in; with no MSAL client yet (a logout launch creates none), signIn reports Cancelled. */
    @Test
    fun aCancelledSignInShowsTheErrorWhoseTryAgainSignsOut() {
        val activity = launch(Intent().putExtra("IS_LOGOUT", true))
        // The id is typed into this logout-launched activity rather than through pressSignIn,
        // which would build a fresh login screen.
        activity.findViewById<AutoCompleteTextView>(R.id.userId).setText("alex.morgan@myshop.example")
        activity.findViewById<View>(R.id.loginButton).performClick()
        assertEquals(true, await { activity.shown(R.id.login_error).takeIf { it } })
        // Clearing toasts makes sure the signed-out toast checked next comes from pressing Try
        // again.
        ShadowToast.reset()
        activity.findViewById<View>(R.id.login_error).findViewById<View>(R.id.btnErrorTryAgain).performClick()
        assertEquals("You've signed out of your account.", signedOutToast())
        assertEquals(false, activity.shown(R.id.login_error))
    }

    @Test
    fun theAuthErrorDialogRetriesTheSignInOrLogsOut() {
        pressSignIn("")
        val first = await { ShadowDialog.getLatestDialog() as AlertDialog? }!!
        assertEquals("Retry", first.getButton(DialogInterface.BUTTON_POSITIVE).text)
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Retry starts a new sign-in that fails the same way, so a different dialog instance
        // appears.
        val second = await { (ShadowDialog.getLatestDialog() as AlertDialog).takeIf { it !== first } }!!
        assertEquals("A client error occurred. You can try again.", second.findViewById<TextView>(android.R.id.message)?.text.toString())

        var loggedOut = false
        // A receiver on the local logout action shows whether the negative button sent the logout
        // broadcast.
        LocalBroadcastManager.getInstance(ApplicationProvider.getApplicationContext()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { loggedOut = true }
        }, IntentFilter("logout"))
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(true, await { loggedOut.takeIf { it } })
    }

    @Test
    fun aNotificationsUrlOpensInTheWebViewAfterSignIn() {
        assertNotNull(await { startedHub(pressSignIn("alex.morgan@myshop.example")) })
        // The google.message_id and url extras make this launch look like one opened from a push
        // notification.
        launch(Intent().putExtra("google.message_id", "m-1").putExtra("url", "https://stock.retailer.example/orders/7"))
        val page = await {
            // The page is started from the application context, so its intent is looked for on the
            // application's shadow, not the activity's.
            generateSequence { shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity }
                .firstOrNull { it.component?.className == WebViewActivity::class.java.name }
        }
        assertEquals("https://stock.retailer.example/orders/7", page?.getStringExtra("uri"))
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun host() = AndroidKeyStore.install()
    }
}
