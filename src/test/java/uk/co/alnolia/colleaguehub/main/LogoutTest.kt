/*
 * Drives push registration, the auto-logout reminder and both logout paths through the real
 * activities, against the backend the rule provides. Registration is checked by unregistering at
 * the backend, which succeeds only while the token is held, so every check also removes the
 * registration; registeredHub therefore registers it again for the logout to remove. The reminder
 * helper fires the scheduled auto-logout alarm by advancing the shadow clock to its trigger time,
 * then reads notification 1. assertSessionCleared gathers the end state of a logout: no
 * registration, no remembered username, only encrypted-preference bookkeeping keys left in the
 * auth state file, and no alarms.
 */
package uk.co.alnolia.colleaguehub.main

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.SystemClock
import java.time.Duration
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import standin.AndroidKeyStore
import uk.co.alnolia.colleaguehub.Host
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity
import uk.co.alnolia.colleaguehub.Host.backend
import uk.co.alnolia.colleaguehub.Host.idle
import uk.co.alnolia.colleaguehub.Host.signedInHub
import uk.co.alnolia.colleaguehub.Host.until

/** Push registration, the auto-logout reminder and logout, from sign-in through the real screens. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule
    val standIn = Host.BackendPerTest()

    /**
     * The device's push token from Firebase Messaging; result throws if the task has not
     * completed, so it is read only once sign-in has run.
     */
    private fun token() = FirebaseMessaging.getInstance().token.result

    /** Whether the backend held the device's registration (unregistering succeeds only then; it is then gone). */
    private fun takeRegistration() =
        backend("/push.example/registration/unregister", JSONObject().put("token", token())).getBoolean("isSuccess")

    /** Signed in with the hub's push registration made; the test keeps it at the backend for the logout to remove. */
    private fun registeredHub(): HubActivity {
        val hub = signedInHub()
        // Polls until the hub's own registration has reached the backend, removing it in the same
        // call.
        until { takeRegistration() }
        // Registers the same token again with a store code, so a registration exists for the
        // logout to remove.
        backend("/push.example/registration/register/store", JSONObject().put("token", token()).put("storeCode", "0101"))
        return hub
    }

    private fun assertSessionCleared() {
        // Unregistering must now fail, which shows the logout already removed the registration.
        assertTrue(!takeRegistration())
        assertNull(app.getSharedPreferences("com.microsoft.identity.client.account", Context.MODE_PRIVATE).getString("username", null))
        val kept = app.getSharedPreferences("uk.co.alnolia.colleaguehub.AUTH_STATE", Context.MODE_PRIVATE).all.keys
        // Only keys carrying the encrypted-preferences prefix may remain, such as that library's
        // own keyset entries; any other key would be auth state kept in plain form.
        assertTrue(kept.toString(), kept.all { it.startsWith("__androidx_security_crypto_encrypted_prefs_") })
        // The auto-logout alarm must have been cancelled as well.
        assertTrue(shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.isEmpty())
    }

    @Test
    fun afterSignInTheBackendHoldsTheDevicesRegistration() {
        signedInHub()
        until { takeRegistration() }
    }

    /** Fires the sign-in's auto-logout alarm and returns the reminder it posts. */
    private fun reminder(): android.app.Notification {
        // Takes the earliest scheduled alarm and checks it is the auto-logout one before firing
        // it.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals("autologout_notification", shadowOf(alarm.operation!!).savedIntent.action)
        // Advances the clock by exactly the time left, so elapsedRealtime equals the trigger time
        // when the pending intent is sent.
        ShadowSystemClock.advanceBy(Duration.ofMillis(alarm.triggerAtMs - SystemClock.elapsedRealtime()))
        alarm.operation!!.send()
        idle()
        return shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)
    }

    @Test
    fun stayLoggedInFromTheReminderRenewsTheTimer() {
        signedInHub()
        val stay = reminder().actions.first { it.title == "Stay logged in" }
        // Time the reminder fired at, the baseline for the renewed alarm.
        val firedAt = SystemClock.elapsedRealtime()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Cancels what is scheduled, so the next alarm found can only be one the Stay logged in
        // path sets.
        alarms.scheduledAlarms.forEach { app.getSystemService(AlarmManager::class.java).cancel(it.operation) }
        // Opens LoginActivity with the action's saved intent, as tapping the action would.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(stay.actionIntent).savedIntent).setup().get()
        // Stay logged in passes through the login screen and ends by starting the hub.
        until { generateSequence { shadowOf(login).nextStartedActivity }.any { it.component?.className == HubActivity::class.java.name } }
        assertNull(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1))
        val renewed = alarms.nextScheduledAlarm!!
        assertEquals("autologout_notification", shadowOf(renewed.operation!!).savedIntent.action)
        // The renewed timer fires at least 4 × 3,600,000 ms = 14,400,000 ms, four hours, after the
        // reminder fired.
        assertTrue(renewed.triggerAtMs >= firedAt + 4 * 3600_000)
    }

    /** Opens the login screen as [intent] asks and checks that the logout there ended the session. */
    private fun assertLoggedOutOnTheLoginScreen(intent: android.content.Intent) {
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        until { ShadowToast.getTextOfLatestToast() == "You've signed out of your account." }
        // After logging out, the login screen stays open rather than finishing.
        assertTrue(!login.isFinishing)
        // The username is cleared asynchronously, so the test waits for it before checking the
        // rest of the session.
        until { app.getSharedPreferences("com.microsoft.identity.client.account", Context.MODE_PRIVATE).getString("username", null) == null }
        assertSessionCleared()
    }

    @Test
    fun logMeOutFromTheReminderEndsTheSessionOnTheLoginScreen() {
        registeredHub()
        assertLoggedOutOnTheLoginScreen(shadowOf(reminder().actions.first { it.title == "Log me out" }.actionIntent).savedIntent)
    }

    @Test
    fun logoutFromTheProfileMenuClosesTheHubAndEndsTheSessionOnTheLoginScreen() {
        val hub = registeredHub()
        hub.findViewById<View>(R.id.navProfile).performClick()
        idle()
        // The profile menu's logout finishes the hub at once and leaves the session cleanup to the
        // login screen it starts.
        hub.findViewById<View>(R.id.logoutMenuItem).performClick()
        assertTrue(hub.isFinishing)
        assertLoggedOutOnTheLoginScreen(shadowOf(hub).nextStartedActivity)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun host() = AndroidKeyStore.install()
    }
}
