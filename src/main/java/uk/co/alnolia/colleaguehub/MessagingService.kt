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
import com.google.firebase.messaging.FirebaseMessagingService
import h3.z_2
import java.util.UUID
import l1.d_2
import util.iter.f_2
import u7.q4_2
import uk.co.alnolia.colleaguehub.main.WebViewActivity
import va.q_2
import va.r_2

class MessagingService : FirebaseMessagingService() {

    override fun c(message: r_2) {

        // When k is absent, it is built from d only if q4_2.q accepts d; otherwise the block below
        // is skipped and nothing is shown.
        if (message.k == null && q4_2.q(message.d)) {
            message.k = q_2(q4_2(message.d))
        }

        message.k?.let { notification ->
            val body = notification.b ?: ""
            val title = notification.a ?: ""
            // Only String values are copied, and keys starting with "google." or "gcm." plus
            // "from", "message_type" and "collapse_key" are left out. The result is stored in e,
            // so this runs at most once per message.
            if (message.e == null) {
                val params = f_2<String, String>()
                for (key in message.d.keySet()) {
                    val value: Any? = message.d.get(key)
                    if (value is String) {
                        val data = value
                        if (key.startsWith("google.")|| key.startsWith("gcm.")|| key.equals("from")|| key.equals("message_type")|| key.equals("collapse_key")){}else{
                            params.put(key, data)
                        }
                    }
                }
                message.e = params
            }
            val url = message.e["url"] as String?

            val channelId = getString(R.string.default_notification_channel_id)
            val channelName = getString(R.string.default_notification_channel_name)

            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val notificationBuilder = z_2(this, channelId)
            notificationBuilder.t.icon = R.drawable.ic_launcher_foreground
            notificationBuilder.e = z_2.b(title)
            notificationBuilder.f = z_2.b(body)
            notificationBuilder.c(true)
            notificationBuilder.j = 2
            notificationBuilder.e(defaultSoundUri)

            // A missing "url" gives null, which isValidUrl rejects, so the notification then has
            // no tap action.
            if(URLUtil.isValidUrl(url)){
                val intent = Intent(this, WebViewActivity::class.java).apply {
                    putExtra("uri", url)
                    putExtra("isNotification", true)
                    val uri = Uri.parse(url)
                    data = Uri.parse(uri.scheme+"://"+uri.host)
                }
                val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
                notificationBuilder.g = pendingIntent
            }

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                d_2.q()
                val channel = d_2.b(channelId, channelName)
                notificationManager.createNotificationChannel(channel)
            }


            // A random tag with the fixed id 0 gives each message its own notification instead of
            // replacing the last one.
            notificationManager.notify(
                UUID.randomUUID().toString(),
                0 /* ID of notification */,
                notificationBuilder.a()
            )
        }
    }

    override fun d(token: String) {
        Log.d(TAG, "Refreshed token received")
    }

    private companion object {
        val TAG = MessagingService::class.java.simpleName
    }
}
