/*
 * Sends an app exception event and waits, up to a timeout, for the matching "_ae" event to come
 * back through onEvent and release a one-shot latch. In the registry use, each registration is
 * kept both in a map keyed by callback and in a copy-on-write set, and the two are changed
 * together under lock; task turns the current state into a future. Each method casts the shared
 * fields to the types its constructor stored.
 */
package crashlytics

import android.os.Bundle
import android.util.Log
import app.camerax.ObserverHandle
import app.network.EventListener
import app.network.ExceptionLogger
import events.AnalyticsEventSender
import futures.FailedFuture
import futures.FutureResult
import ids.UuidGenerator
import java.io.Serializable
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import sessions.SessionProvider
import tasks.FutureFactory

/**
 * The constructor picks one of three uses for the shared fields: a listener registry over an
 * [AtomicReference] state, a logger that waits for the app exception event to come back, or a
 * generator of lowercase UUID strings without dashes.
 */
class AnalyticsEventLogger : AnalyticsListener, EventListener, ExceptionLogger {
    val lock: Any
    val analytics: Any
    var timeoutMillis: Int
    /**
     * Holds the TimeUnit for the wait, the callback-to-registration map, or the UUID string made
     * at construction, depending on the constructor.
     */
    val timeUnit: Serializable

    override fun addListener(
        executor: Executor,
        callback: StateCallback
    ) {

        val registration: ListenerRegistration
        synchronized(lock) {
            // Any registration already held for this callback is stopped and dropped, so each
            // callback keeps at most one live registration.
            val existing: ListenerRegistration? =
                (timeUnit as MutableMap<Any?, ListenerRegistration>).remove(callback)
            if (existing != null) {
                existing.isListening.set(false)
                (latch as CopyOnWriteArraySet<ListenerRegistration>).remove(existing)
            }
            registration = ListenerRegistration(analytics as AtomicReference<Any?>, executor, callback)
            (timeUnit as MutableMap<Any?, ListenerRegistration>)[callback] = registration
            (latch as CopyOnWriteArraySet<ListenerRegistration>).add(registration)
        }
        // Started after the lock is released, once the registration is already in both the map and
        // the set.
        registration.start(0)
    }

    override fun removeListener(listener: ObserverHandle) {
        synchronized(lock) {
            val registration: ListenerRegistration? =
                (timeUnit as MutableMap<Any?, ListenerRegistration>).remove(listener)
            if (registration != null) {
                registration.isListening.set(false)
                (latch as CopyOnWriteArraySet<ListenerRegistration>).remove(registration)
            }
        }
    }

    /**
     * Takes no lock, because logAppExceptionEvent holds lock for its whole wait; a locked callback
     * could not count down until that wait had timed out.
     */
    override fun onEvent(
        parameters: Bundle?,
        name: String?
    ) {
        // A null latch means no wait is pending, and the event is ignored.
        val currentLatch = latch as CountDownLatch? ?: return
        if ("_ae" == name) {
            currentLatch.countDown()
        }
    }

    var latch: Any? = null
    var callbackReceived: Boolean = false

    constructor(analyticsConnector: AnalyticsEventSender, timeUnit: TimeUnit) {
        lock = Any()
        callbackReceived = false
        analytics = analyticsConnector
        timeoutMillis = BREADCRUMB_TIMEOUT_MILLIS
        this.timeUnit = timeUnit
    }

    constructor(initialState: InitialState) {
        lock = Any()
        timeoutMillis = 0
        callbackReceived = false
        timeUnit = HashMap<Any?, ListenerRegistration>()
        latch = CopyOnWriteArraySet<ListenerRegistration>()
        analytics = AtomicReference<Any?>(initialState)
    }

    constructor(enabled: Boolean, sessionProvider: SessionProvider) {
        callbackReceived = enabled
        lock = sessionProvider
        analytics = UuidGenerator.INSTANCE
        // Runs after analytics is set, since the generateUuid getter reads it; the string is
        // computed once and kept.
        timeUnit = generateUuid
        timeoutMillis = -1
    }

    val task: FutureResult
        get() {
            // A FailedTask state becomes a failed future carrying its error; any other value, null
            // included, becomes a completed future.
            val state = (analytics as AtomicReference<*>).get()
            return if (state is FailedTask) {
                FailedFuture(state.error)
            } else FutureFactory.completed(state)
        }

    override fun logAppExceptionEvent(params: Bundle) {
        synchronized(lock) {
            val logger = CrashlyticsLogger
            logger.s("Logging event _ae to Firebase Analytics with params $params")
            // A fresh latch of count 1 is made for each call before the event is sent, so a single
            // "_ae" callback releases this wait.
            latch = CountDownLatch(1)
            callbackReceived = false
            (analytics as AnalyticsEventSender).logEvent(params)
            logger.s("Awaiting app exception callback from Analytics...")
            try {
                // await returns false when the timeout passes first; with the first constructor
                // that is 500 units of the TimeUnit it was given.
                val completed = (latch as CountDownLatch).await(timeoutMillis.toLong(), timeUnit as TimeUnit)
                if (completed) {
                    callbackReceived = true
                    logger.s("App exception callback received from Analytics listener.")
                } else {
                    logger.t(
                        "Timeout exceeded while awaiting app exception callback from Analytics listener.",
                        null
                    )
                }
            } catch (e: InterruptedException) {
                // On interruption callbackReceived stays false, as it does on a timeout.
                Log.e(
                    "FirebaseCrashlytics",
                    "Interrupted while awaiting app exception callback from Analytics listener.",
                    null
                )
            }

            // Regardless of timeout or successful wait, we null out the ref.
            latch = null
        }
    }

    /**
     * A UUID such as 123e4567-e89b-42d3-a456-556642440000 becomes the 32 characters
     * 123e4567e89b42d3a456556642440000.
     */
    val generateUuid: String
        get() = (analytics as () -> UUID)().toString().replace("-", "").lowercase(Locale.ROOT)

    companion object {
        private const val BREADCRUMB_TIMEOUT_MILLIS = 500
    }
}
