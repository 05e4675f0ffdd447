package uk.co.alnolia.colleaguehub

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.webkit.URLUtil
import android.app.NotificationChannel
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.UUID
import uk.co.alnolia.colleaguehub.main.WebViewActivity

class MessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {

        // The notification is read from the message's notification keys, also when they arrive
        // in a data message; without one nothing is shown.
        message.notification?.let { notification ->
            val body = notification.body ?: ""
            val title = notification.title ?: ""
            // Only String values are copied, and keys starting with "google." or "gcm." plus
            // "from", "message_type" and "collapse_key" are left out (RemoteMessage.data).
            val url = message.data["url"]

            val channelId = getString(R.string.default_notification_channel_id)
            val channelName = getString(R.string.default_notification_channel_name)

            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val notificationBuilder = NotificationCompat.Builder(this, channelId)
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher_foreground)
            notificationBuilder.setContentTitle(title)
            notificationBuilder.setContentText(body)
            notificationBuilder.setAutoCancel(true)
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
            notificationBuilder.setSound(defaultSoundUri)

            // A missing "url" gives null, which isValidUrl rejects, so the notification then has
            // no tap action.
            if(URLUtil.isValidUrl(url)){
                val intent = Intent(this, WebViewActivity::class.java).apply {
                    putExtra("uri", url)
                    putExtra("isNotification", true)
                    val uri = Uri.parse(url)
                    data = Uri.parse(uri.scheme+"://"+uri.host)
                }
                // A request code of its own keeps a later message on the same host from getting this
                // pending intent, with its old extras, back.
                val pendingIntent: PendingIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
                notificationBuilder.setContentIntent(pendingIntent)
            }

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(channel)
            }


            // A random tag with the fixed id 0 gives each message its own notification instead of
            // replacing the last one.
            notificationManager.notify(
                UUID.randomUUID().toString(),
                0 /* ID of notification */,
                notificationBuilder.build()
            )
        }
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token received")
    }

    private companion object {
        val TAG = MessagingService::class.java.simpleName
    }
}
