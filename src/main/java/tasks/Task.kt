/*
 * Gives play-services task types local names and adapts two listener interfaces. TaskListener
 * offers two interchangeable continuation methods. TaskCallback forwards onComplete to
 * onTaskComplete with a wildcard-typed task.
 */
package tasks

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.RuntimeExecutionException

/** The play-services task. */
typealias Task<T> = com.google.android.gms.tasks.Task<T>

/** A task read for its completion state (lock, complete, canceled, exception, result). */
typealias CompletableTask<T> = com.google.android.gms.tasks.Task<T>

typealias FailureListener = OnFailureListener

typealias TaskExecutionException = RuntimeExecutionException

/** A task continuation; implementers write either [then] or [removeEntry]. */
interface TaskListener : Continuation<Any?, Any?> {
    /**
     * then and removeEntry each default to calling the other, so a subclass that overrides one of
     * them gets both, and it must override at least one.
     */
    override fun then(task: Task<Any?>): Any? = removeEntry(task)

    fun removeEntry(task: Task<*>): Any? = then(@Suppress("UNCHECKED_CAST") (task as Task<Any?>))
}

/** A completion listener handed the finished task. */
interface TaskCallback : OnCompleteListener<Any?> {
    fun onTaskComplete(task: Task<*>)

    override fun onComplete(task: Task<Any?>) = onTaskComplete(task)
}
