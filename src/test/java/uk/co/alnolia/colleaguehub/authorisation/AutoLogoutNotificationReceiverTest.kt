/*
 * Calls AutoLogoutNotificationReceiver.onReceive directly with a bare intent and checks the
 * reminder it posts. Only the autologout_notification action produces a notification. It is posted
 * under id 1 on its own channel with two actions, and the second opens LoginActivity with the
 * IS_LOGOUT extra.
 */
package uk.co.alnolia.colleaguehub.authorisation

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AutoLogoutNotificationReceiverTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun reminderOffersToStayOrLogOut() {
        AutoLogoutNotificationReceiver().onReceive(context, Intent("autologout_notification"))

        val manager = context.getSystemService(NotificationManager::class.java)
        // getNotification looks the reminder up by the id it was posted under.
        val reminder = shadowOf(manager).getNotification(1)
        assertEquals("logoutNotificationReminder", reminder.channelId)
        assertEquals("You'll be logged out shortly", shadowOf(reminder).contentTitle)
        assertEquals(listOf("Stay logged in", "Log me out"), reminder.actions.map { it.title.toString() })
        // The second action's PendingIntent carries the same IS_LOGOUT extra that
        // HttpUtil.startLogout sets.
        val logout = shadowOf(reminder.actions[1].actionIntent).savedIntent
        assertEquals(LoginActivity::class.java.name, logout.component!!.className)
        assertTrue(logout.getBooleanExtra("IS_LOGOUT", false))
    }

    @Test
    fun otherActionsAreIgnored() {
        AutoLogoutNotificationReceiver().onReceive(context, Intent("other"))

        // size counts every posted notification, so zero means nothing was shown.
        assertEquals(0, shadowOf(context.getSystemService(NotificationManager::class.java)).size())
    }
}
