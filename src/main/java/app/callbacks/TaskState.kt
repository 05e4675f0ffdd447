/*
 * lock returns the task itself, so synchronizing on it uses the task's own monitor. complete and
 * canceled forward to the task.
 */
package app.callbacks

import tasks.CompletableTask

// The completion state of a task as ResultCallback reads it, through the task's public API.
internal val CompletableTask<*>.lock: Any get() = this
internal val CompletableTask<*>.complete: Boolean get() = isComplete
internal val CompletableTask<*>.canceled: Boolean get() = isCanceled
