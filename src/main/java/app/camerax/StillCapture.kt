/*
 * Runs still captures one at a time without a worker thread. The first caller to submit drains the
 * queue, runs tasks that others add meanwhile, and returns only once the queue is empty.
 */
package app.camerax

import adapter.CaptureRequest

/** Takes one still picture. */
fun interface StillCaptureControl {
    fun capture(): Any?
}

/** A still capture waiting its turn; its completer gets the picture or the failure. */
class StillCaptureTask(private val control: StillCaptureControl, private val request: CaptureRequest) : Runnable {
    override fun run() {
        try {
            request.set(control.capture())
        } catch (e: Exception) {
            request.setException(e)
        }
    }
}

/** Runs still captures one after another, in the order submitted. */
class StillCaptureQueue {
    private val pending = ArrayDeque<StillCaptureTask>()
    private var running = false

    fun submit(task: StillCaptureTask) {
        synchronized(pending) {
            pending.addLast(task)
            // Another caller is already draining and will reach this task.
            if (running) return
            running = true
        }
        while (true) {
            // running is cleared under the same lock as the empty check, so a later submit always
            // sees false and drains the queue itself.
            val next = synchronized(pending) { pending.removeFirstOrNull() ?: run { running = false; null } } ?: return
            next.run()
        }
    }
}
