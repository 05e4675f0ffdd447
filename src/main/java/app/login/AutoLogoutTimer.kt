/*
 * Enforces a session limit measured on the elapsed-realtime clock. startTimer stores the boot
 * count and the current elapsed time, sets a wake-up alarm at the four-hour timeout, and posts an
 * in-process logout check at expiry, five minutes later. shouldAutoLogout compares the stored
 * stamp with the clock and the boot count. The posted runnable calls shouldAutoLogout again before
 * starting logout. The handler and runnable fields are shared, so a check inside the
 * timeout-to-expiry window cancels the pending runnable before restarting.
 */
package app.login

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import app.hub.AnalyticsService
import app.hub.PreferenceStorage
import net.jalvovia.HttpUtil.Companion.startLogout
import uk.co.alnolia.colleaguehub.authorisation.AutoLogoutNotificationReceiver

class AutoLogoutTimer(
    private val storage: PreferenceStorage,
    private val context: Context,
    private val analytics: AnalyticsService) : AutoLogoutScheduler {

    private var bootChecked = false
    private var handler : Handler? = null
    private var logoutRunnable : Runnable? = null
    /**
     * The timeout is 14,400,000 ms (four hours); expiry adds 300,000 ms, giving 14,700,000 ms.
     */
    private val timeoutMillis = AlarmManager.INTERVAL_HOUR * 4
    private val expiryMillis = timeoutMillis + (60000 * 5)

    override fun shouldAutoLogout(): Boolean {
        /*
         * Boot count changed, the user has restarted their device
         *  - If the bootcount changed, force logout
         */
        val bootCountChanged = if (!bootChecked) {
            val bootCountPrev = storage.getString("boot-count")
            val bootCountNow = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, 0)
            bootChecked = true

            bootCountPrev?.toIntOrNull() != bootCountNow
        } else {
            false
        }

        if (bootCountChanged) {
            return true
        } else {
            /*
             * If the boot count hasn't changed
             *  - Has the time stamp passed the timeout
             *    - Restart the timer
             *  - Has it passed the expiry
             *    - Trigger an automatic log out
             */
            val authTimeStamp = storage.getString("auth-time-stamp")?.toLongOrNull()
            // With no stored stamp, or one that is not a number, the result is true.
            return authTimeStamp?.run {
                // Example with a stamp of 1,000,000: at 10,000,000 nothing is due, and a logout is
                // posted 5,700,000 ms later if no handler exists yet. At 15,500,000 the timeout
                // window is open, so the timer restarts. At 15,700,000 or later the session has
                // expired. A clock reading below the stamp means elapsed time restarted, so that
                // case counts as rebooted.
                val rebooted = SystemClock.elapsedRealtime() < this
                val authExpired = this + expiryMillis <= SystemClock.elapsedRealtime()
                val lastAuthOnHour = SystemClock.elapsedRealtime() >= this + timeoutMillis &&
                        SystemClock.elapsedRealtime() <= this + expiryMillis

                if (authExpired || rebooted) {
                    true
                } else if (lastAuthOnHour) {
                    logoutRunnable?.let { handler?.removeCallbacks(it, null) }

                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancel(1)

                    startTimer()
                    false
                } else {
                    if (handler == null) {
                        scheduleLogout(authTimeStamp + expiryMillis - SystemClock.elapsedRealtime())
                    }

                    false
                }
            } ?: true
        }
    }

    override fun startTimer() {
        /*
         * Write Timer
         */
        val bootCountNow = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, 0).toString()
        storage.putString("boot-count", bootCountNow)

        val authTimeStamp = SystemClock.elapsedRealtime().toString()
        storage.putString("auth-time-stamp", authTimeStamp)

        /*
         * Write alarm
         */
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val actionIntent = Intent(context, AutoLogoutNotificationReceiver::class.java)
                .setAction("autologout_notification")
        val pendingIntent = PendingIntent.getBroadcast(context, 100, actionIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT)

        alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeoutMillis, pendingIntent)
        scheduleLogout(expiryMillis)
    }

    private fun scheduleLogout(delay: Long) {
        logoutRunnable = Runnable {
            if (shouldAutoLogout()) startLogout(context)
        }.also {
            handler = Handler(Looper.getMainLooper()).apply {
                postDelayed(it, delay)
            }
        }
    }
}
