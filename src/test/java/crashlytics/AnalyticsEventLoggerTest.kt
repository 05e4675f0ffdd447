/*
 * Robolectric tests pin down three separate behaviours of AnalyticsEventLogger, each reached
 * through a different constructor. The (Boolean, SessionProvider) form produces ids. A callback
 * plus a TimeUnit gives an app-exception logger that waits for its callback. An initial state
 * gives an observable. The second test builds its callback so that it calls back into the same
 * logger. The third test reaches into the analytics field to replace the held state with a failed
 * one.
 */
package crashlytics

import android.os.Bundle
import androidx.camera.core.impl.Observable
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsEventLoggerTest {
    /**
     * Matches exactly 32 lowercase hex digits, so an id containing dashes or upper-case letters
     * fails.
     */
    private val hex32 = Regex("[0-9a-f]{32}")

    @Test
    fun sessionGeneratorMakesDistinctSessions() {
        val generator = AnalyticsEventLogger(true, object : sessions.SessionProvider {})
        val first = generator.timeUnit as String
        // Each read of generateUuid must give a new value, so the three ids plus the first make
        // four distinct strings.
        val ids = List(3) { generator.generateUuid }
        assertTrue((ids + first).all(hex32::matches))
        assertEquals(4, (ids + first).toSet().size)
        // A second generator starts from a different timeUnit value, which shows the first value
        // is not a fixed constant.
        assertNotEquals(first, (AnalyticsEventLogger(true, object : sessions.SessionProvider {}).timeUnit))
    }

    @Test
    fun blockingLoggerWaitsForTheAppExceptionCallback() {
        lateinit var logger: AnalyticsEventLogger
        val sent = ArrayList<Bundle>()
        // lateinit lets the lambda refer to the logger it is being passed to. The callback records
        // the Bundle and then reports an "_ae" event through onEvent. The assertions below expect
        // that call to set callbackReceived and leave latch null.
        logger = AnalyticsEventLogger({ params -> sent.add(params); logger.onEvent(params, "_ae") }, TimeUnit.MILLISECONDS)
        val params = Bundle().apply { putString("fatal", "0") }
        logger.logAppExceptionEvent(params)
        assertSame(params, sent.single())
        assertTrue(logger.callbackReceived)
        assertEquals(null, logger.latch)

        // This callback never calls onEvent, yet logAppExceptionEvent still returns, with the
        // millisecond TimeUnit given, and callbackReceived stays false.
        val silent = AnalyticsEventLogger({ }, TimeUnit.MILLISECONDS)
        silent.logAppExceptionEvent(Bundle())
        assertFalse(silent.callbackReceived)
    }

    @Test
    fun stateObservableDeliversTheStateToEachListener() {
        val initial = InitialState()
        val observable = AnalyticsEventLogger(initial)
        val seen = ArrayList<Any?>()
        val observer = object : Observable.Observer<Any?> {
            override fun onNewData(value: Any?) { seen.add(value) }
            override fun onError(t: Throwable) { seen.add(t) }
        }
        // The executor runs each task on the calling thread, so onNewData has already run when
        // addListener returns.
        observable.addListener({ it.run() }, observer)
        assertSame(initial, seen.single())
        assertSame(initial, observable.task.get())
        observable.removeListener(observer)
        @Suppress("UNCHECKED_CAST")
        val state = observable.analytics as java.util.concurrent.atomic.AtomicReference<Any?>
        val error = IllegalStateException("closed")
        state.set(FailedTask(error))
        // task.get wraps the stored failure in ExecutionException, and its cause is the very
        // exception that was stored.
        val cause = assertThrows(ExecutionException::class.java) { observable.task.get() }.cause
        assertSame(error, cause)
        // The observer was removed above, so registering it again delivers the failure fresh, and
        // the error lands last in seen.
        observable.addListener({ it.run() }, observer)
        assertSame(error, seen.last())
    }
}
