/*
 * Each test delivers a hand-built RemoteMessage bundle to a freshly created MessagingService and
 * inspects what it posts through the NotificationManager shadow. Keys with the gcm.notification.
 * prefix carry the notification's title and body. A valid url entry becomes the uri extra of an
 * intent for WebViewActivity that opens when the notification is tapped.
 */
package uk.co.alnolia.colleaguehub

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.co.alnolia.colleaguehub.main.WebViewActivity

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {
    private val notifications = shadowOf(
        ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)
    )

    /**
     * Each call builds and creates a new service, so only the NotificationManager and its posted
     * notifications persist between messages.
     */
    private fun receive(vararg extras: Pair<String, String>) = Robolectric.buildService(MessagingService::class.java).create().get()
        .onMessageReceived(RemoteMessage(Bundle().apply { extras.forEach { (key, value) -> putString(key, value) } }))

    @Test
    fun aMessageWithAUrlOpensThatPageWhenTapped() {
        receive("gcm.notification.title" to "Delivery", "gcm.notification.body" to "Arriving at 10:00", "url" to "https://stock.retailer.example/deliveries")
        // single also proves that exactly one notification was posted.
        val notification = notifications.allNotifications.single()
        assertEquals("Delivery", shadowOf(notification).contentTitle)
        assertEquals("Arriving at 10:00", shadowOf(notification).contentText)
        // savedIntent is the Intent the PendingIntent was created from.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        assertEquals("https://stock.retailer.example/deliveries", intent.getStringExtra("uri"))

        // A second message for another page on the same host opens that page.
        receive("gcm.notification.title" to "Rota", "url" to "https://stock.retailer.example/rota")
        // Both notifications stay posted, so the second is picked out by its title.
        val second = notifications.allNotifications.single { shadowOf(it).contentTitle == "Rota" }
        // Each notification keeps its own URL, so the second does not reuse the first one's
        // intent.
        assertEquals("https://stock.retailer.example/rota", shadowOf(second.contentIntent).savedIntent.getStringExtra("uri"))
    }

    @Test
    fun aMessageWithoutAValidUrlHasNoTapActionAndOneWithoutNotificationIsNotShown() {
        receive("gcm.notification.title" to "Reminder", "url" to "not a url")
        // A url that is not valid still produces a notification, only without a content intent.
        assertNull(notifications.allNotifications.single().contentIntent)
        receive("url" to "https://stock.retailer.example")
        // A message with no notification part posts nothing, leaving the count at one.
        assertEquals(1, notifications.allNotifications.size)
    }
}
