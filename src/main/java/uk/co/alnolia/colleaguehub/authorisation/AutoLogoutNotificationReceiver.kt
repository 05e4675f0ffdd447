/*
 * Turns a broadcast with the action "autologout_notification" into a high-priority warning that
 * the session will end soon, and ignores any other action. Tapping the body or "Stay logged in"
 * opens LoginActivity plainly. "Log me out" opens it in a fresh task with IS_LOGOUT set, which
 * LoginActivity.onCreate handles before any other start-up path.
 */
package uk.co.alnolia.colleaguehub.authorisation

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import android.app.NotificationChannel
import uk.co.alnolia.colleaguehub.R

class AutoLogoutNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "autologout_notification" -> {
                // One-shot, and shared by the body tap and the first action, so whichever of them
                // is used first consumes it.
                val stayLoggedInIntent = PendingIntent.getActivity(
                    context,
                    1,
                    Intent(context, LoginActivity::class.java),
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                )
                // NEW_TASK and CLEAR_TASK are separate bits, so adding them gives the same value
                // as or-ing them; together they start LoginActivity in an emptied task.
                val logoutIntent: Intent = Intent(
                    context,
                    LoginActivity::class.java
                ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK)
                logoutIntent.putExtra("IS_LOGOUT", true)
                // Request codes 1 and 2 keep the two pending intents apart: both target
                // LoginActivity, and pending intents are matched without regard to extras or
                // launch flags, so a shared code could resolve both actions to the same intent.
                val logoutPendingIntent = PendingIntent.getActivity(
                    context, 2, logoutIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val defaultSoundUri =
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val notificationBuilder = NotificationCompat.Builder(
                    context,
                    "logoutNotificationReminder"
                )
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                notificationBuilder.setContentTitle("You'll be logged out shortly")
                notificationBuilder.setContentText("Do you want to stay logged in?")
                notificationBuilder.setAutoCancel(true)
                notificationBuilder.setSound(defaultSoundUri)
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
                notificationBuilder.setContentIntent(stayLoggedInIntent)
                notificationBuilder.addAction(R.mipmap.ic_launcher, "Stay logged in", stayLoggedInIntent)
                notificationBuilder.addAction(R.mipmap.ic_launcher, "Log me out", logoutPendingIntent)
                // 300000 ms, so an untouched warning is withdrawn after five minutes.
                notificationBuilder.setTimeoutAfter(300000L)
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel("logoutNotificationReminder", "Logout reminder", NotificationManager.IMPORTANCE_HIGH)
                    notificationManager.createNotificationChannel(channel)
                }
                // A fixed id means a repeated broadcast replaces the earlier warning instead of
                // stacking a second one.
                val notificationId = 1
                notificationManager.notify(notificationId, notificationBuilder.build())
            }
        }
    }
}
