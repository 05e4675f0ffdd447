/*
 * Bundles the measurement component's collaborators in public fields for direct Java access.
 * Scheduler enforces the worker thread, Settings resolves MeasurementFlags against their defaults,
 * and each Logger field is a Level that writes through Log.println. The companion checks throw
 * IllegalStateException while a component reference is still null.
 */
package measurement

import android.util.Log
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/** The measurement service's parts: its worker, stored values, settings and logger. */
class MeasurementService(
    @JvmField val scheduler: Scheduler,
    @JvmField val preferences: Preferences,
    @JvmField val settings: Settings,
    @JvmField val logger: Logger,
) {
    /**
     * Volatile, so a stop set on one thread is seen by the worker without locking.
     */
    @Volatile
    @JvmField
    var stopped = false

    fun isStopped(): Boolean = stopped

    /** The thread measurement work runs on; null allows any thread. */
    class Scheduler(private val worker: Thread?) {
        fun checkOnWorker() {
            // A null worker lets any thread pass; otherwise a call from another thread throws
            // IllegalStateException.
            check(worker == null || Thread.currentThread() === worker) { "Not running on worker thread" }
        }
    }

    /** Values kept between events. */
    class Preferences {
        /**
         * Both start empty: the params are null and the time is 0.
         */
        @JvmField val pendingParams = AtomicReference<String?>()
        @JvmField val pendingParamsTime = AtomicLong()
    }

    /** Flag values by name; a flag not set has its default. */
    class Settings(private val values: Map<String, Long> = emptyMap()) {
        /**
         * Looks up by flag name and falls back to the default; with no entry, PARAMS_EXPIRY_FLAG
         * yields 3600000 ms, one hour.
         */
        fun longValue(packageName: String?, flag: MeasurementFlags.Flag): Long = values[flag.name] ?: flag.defaultValue
    }

    /** One log level per kind of message. */
    class Logger(tag: String = "FA") {
        @JvmField val debug = Level(Log.DEBUG, tag)
        @JvmField val verbose = Level(Log.VERBOSE, tag)
        @JvmField val info = Level(Log.INFO, tag)
        @JvmField val warning = Level(Log.WARN, tag)
        /**
         * Same priority as warning but with a suffixed tag, so with the default tag these log as
         * FA-SVC and the remote ones as FA-RMT.
         */
        @JvmField val serviceWarning = Level(Log.WARN, "$tag-SVC")
        @JvmField val remoteWarning = Level(Log.WARN, "$tag-RMT")
        @JvmField val error = Level(Log.ERROR, tag)
        @JvmField val serviceError = Level(Log.ERROR, "$tag-SVC")
        @JvmField val remoteError = Level(Log.ERROR, "$tag-RMT")
    }

    /** Logs a message with up to three arguments at one priority. */
    class Level(private val priority: Int, private val tag: String) {
        fun logMessage(message: String?) = log(message)
        fun logOneArg(arg: Any?, message: String?) = log(message, arg)
        fun logTwoArgs(arg1: Any?, arg2: Any?, message: String?) = log(message, arg1, arg2)
        /**
         * logThreeArgs takes the message first, while the other methods take it last.
         */
        fun logThreeArgs(message: String?, arg1: Any?, arg2: Any?, arg3: Any?) = log(message, arg1, arg2, arg3)

        private fun log(message: String?, vararg args: Any?) {
            // Joins the message and arguments with a comma and a space instead of formatting them:
            // message a with args 1 and null prints "a, 1, null".
            Log.println(priority, tag, listOf(message, *args).joinToString(", "))
        }
    }

    companion object {
        @JvmStatic
        fun checkComponent(component: Any?) {
            // Kotlin's checkNotNull throws IllegalStateException; the two checks differ only in
            // their message.
            checkNotNull(component) { "Component not created" }
        }

        @JvmStatic
        fun checkInitialized(component: Any?) {
            checkNotNull(component) { "Component not initialized" }
        }
    }
}

object MeasurementFlags {
    /** A named long setting and its default. */
    class Flag(@JvmField val name: String, @JvmField val defaultValue: Long)

    /** How long stored screen params stay pending, in milliseconds. */
    @JvmField
    val PARAMS_EXPIRY_FLAG = Flag("measurement.params_expiry_ms", 3_600_000L)
}

/** Holds the measurement service. */
class ServiceHolder(@JvmField val service: Any)
