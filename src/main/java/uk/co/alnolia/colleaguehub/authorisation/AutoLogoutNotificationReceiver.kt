package uk.co.alnolia.colleaguehub.authorisation

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import h3.r_2
import h3.z_2
import l1.d_2
import uk.co.alnolia.colleaguehub.R

class AutoLogoutNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored.
        when (intent.action) {
            "autologout_notification" -> {
                // Request codes 1 and 2 keep the two PendingIntents apart. Both target
                // LoginActivity, and extras play no part in PendingIntent matching.
                val stayLoggedInIntent = PendingIntent.getActivity(
                    context,
                    1,
                    Intent(context, LoginActivity::class.java),
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                )
                val logoutIntent: Intent = Intent(
                    context,
                    LoginActivity::class.java
                ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK)
                logoutIntent.putExtra("IS_LOGOUT", true)
                val logoutPendingIntent = PendingIntent.getActivity(
                    context, 2, logoutIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val defaultSoundUri =
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val notificationBuilder = z_2(
                    context,
                    "logoutNotificationReminder"
                )
                notificationBuilder.t.icon = R.mipmap.ic_launcher
                notificationBuilder.e = z_2.b("You'll be logged out shortly")
                notificationBuilder.f = z_2.b("Do you want to stay logged in?")
                notificationBuilder.c(true)
                notificationBuilder.e(defaultSoundUri)
                notificationBuilder.j = 2
                notificationBuilder.g = stayLoggedInIntent
                val actions = notificationBuilder.b
                actions.add(r_2(R.mipmap.ic_launcher, "Stay logged in", stayLoggedInIntent))
                actions.add(r_2(R.mipmap.ic_launcher, "Log me out", logoutPendingIntent))
                notificationBuilder.r = 300000L
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    d_2.q()
                    val channel = d_2.a()
                    notificationManager.createNotificationChannel(channel)
                }
                // The fixed id 1 means a repeated broadcast replaces the reminder instead of
                // stacking a second one.
                val notificationId = 1
                notificationManager.notify(notificationId, notificationBuilder.a())
            }
        }
    }
}
