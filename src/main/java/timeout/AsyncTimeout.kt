/*
 * Holds the shared state of the watchdog queue: one lock, its condition, the idle timeout and the
 * queue head.
 */
package timeout

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

/**
 * A pending timeout in the watchdog queue: head is the queue's sentinel, next links the timeouts in
 * order of timeoutAt (System.nanoTime). The queue is read and changed only while lock is held.
 */
class AsyncTimeout {
    var next: AsyncTimeout? = null
    var timeoutAt = 0L

    companion object {
        @JvmField
        val lock = ReentrantLock()

        /**
         * The condition is made from lock, so a thread must hold lock to await or signal it.
         */
        @JvmField
        val condition = lock.newCondition()

        @JvmField
        val IDLE_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(60)

        /**
         * The 60 s idle timeout is 60,000 ms, which is 60,000,000,000 ns.
         */
        @JvmField
        val IDLE_TIMEOUT_NANOS = TimeUnit.MILLISECONDS.toNanos(IDLE_TIMEOUT_MILLIS)

        @JvmField
        var head: AsyncTimeout? = null
    }
}
