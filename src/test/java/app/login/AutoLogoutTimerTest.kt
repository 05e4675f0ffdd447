package app.login

import android.app.AlarmManager
import android.app.Application
import android.os.SystemClock
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import app.hub.AnalyticsService
import app.hub.EncryptedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import standin.AndroidKeyStore
import uk.co.alnolia.colleaguehub.authorisation.AutoLogoutNotificationReceiver
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AutoLogoutTimerTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var storage: EncryptedPreferences
    private val analytics = object : AnalyticsService {
        override fun logEvent(event: String, parameters: HashMap<String, String>?) {}
    }

    @Before
    fun setUp() {
        AndroidKeyStore.install()
        storage = EncryptedPreferences(context)
    }

    @Test
    fun startTimerSchedulesTheReminderAndKeepsTheSession() {
        val timer = AutoLogoutTimer(storage, context, analytics)
        timer.startTimer()

        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type)
        assertEquals(SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR * 4, alarm.triggerAtTime)
        val reminder = shadowOf(alarm.operation).savedIntent
        assertEquals(AutoLogoutNotificationReceiver::class.java.name, reminder.component!!.className)
        assertEquals("autologout_notification", reminder.action)
        assertFalse(timer.shouldAutoLogout())
    }

    @Test
    fun sessionEndsWithoutStampAfterRestartOrPastExpiry() {
        assertTrue(AutoLogoutTimer(storage, context, analytics).shouldAutoLogout())

        AutoLogoutTimer(storage, context, analytics).startTimer()
        Settings.Global.putInt(context.contentResolver, Settings.Global.BOOT_COUNT, 7)
        assertTrue(AutoLogoutTimer(storage, context, analytics).shouldAutoLogout())

        AutoLogoutTimer(storage, context, analytics).startTimer()
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4 * 60 + 5))
        assertTrue(AutoLogoutTimer(storage, context, analytics).shouldAutoLogout())
    }

    @Test
    fun checkInTheLastFiveMinutesRenewsTheSession() {
        AutoLogoutTimer(storage, context, analytics).startTimer()
        val stamp = storage.getString("auth-time-stamp")
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4 * 60 + 2))

        assertFalse(AutoLogoutTimer(storage, context, analytics).shouldAutoLogout())
        assertNotEquals(stamp, storage.getString("auth-time-stamp"))
    }

    @Test
    fun expiryLogsTheColleagueOut() {
        AutoLogoutTimer(storage, context, analytics).startTimer()

        ShadowLooper.idleMainLooper(4 * 60 + 5, java.util.concurrent.TimeUnit.MINUTES)

        val started = shadowOf(context).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("IS_LOGOUT", false))
    }
}
