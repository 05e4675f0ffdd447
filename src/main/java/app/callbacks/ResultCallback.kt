/*
 * Adapts one object to four callback interfaces, choosing behaviour from the kind code, so
 * target's runtime type must match whatever the invoked method casts it to. Session events become
 * logged text and then UTF-8 bytes. Activity results go either to a certificate launcher or to a
 * web view's pending file callback. Failures close an image frame, and task continuations either
 * release a latch or turn a finished task's Bundle into a registration id or an IOException.
 */
package app.callbacks

import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.camera.core.ImageProxy
import com.microsoft.identity.common.internal.broker.InstallCertActivityLauncher
import common.Checks
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import sessions.SessionEvent
import sessions.SessionEvents
import tasks.CompletableTask
import tasks.FailureListener
import tasks.Task
import tasks.TaskExecutionException
import tasks.TaskListener
import transport.EventTransformer
import uk.co.alnolia.colleaguehub.main.WebViewActivity

class ResultCallback(@JvmField val kind: Int, @JvmField val target: Any) :
    TaskListener,
    EventTransformer,
    ActivityResultCallback<ActivityResult>,
    FailureListener {

    /**
     * Ignores kind; value must be a SessionEvent, otherwise the cast throws ClassCastException
     * before anything is logged.
     */
    override fun apply(value: Any?): Any {
        val sessionEvent = value as SessionEvent
        return sessionEvent.let(SessionEvents.SESSION_EVENT_ENCODER::encode).let {
            Log.d("EventGDTLogger", "Session Event: $it")
            it.toByteArray(Charsets.UTF_8)
        }
    }

    /**
     * Kind 3 hands the result to the launcher; every other kind treats target as a web view
     * activity waiting on a file chooser.
     */
    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            3 -> InstallCertActivityLauncher.h(target as InstallCertActivityLauncher, result)

            else -> {
                val activity = target as WebViewActivity
                when (result.resultCode) {
                    android.app.Activity.RESULT_OK -> {
                        // On success the camera image URI is passed as a one-element array; if no
                        // URI was recorded the callback is not invoked, and the callback reference
                        // is left in place.
                        activity.cameraImageUri?.let { uri ->
                            activity.filePathCallback?.onReceiveValue(arrayOf(uri))
                        }
                    }

                    else -> if (result.resultCode == android.app.Activity.RESULT_CANCELED) {
                        // Cancellation still answers the callback with null and then drops it;
                        // result codes other than OK and canceled change nothing.
                        activity.filePathCallback?.onReceiveValue(null)
                        activity.filePathCallback = null
                    }
                }
            }

        }
    }

    /**
     * Closes the frame whatever the kind, so the image is released even when processing failed.
     */
    override fun onFailure(e: Exception) {
        val proxy = target as ImageProxy
        proxy.close()
    }

    @Throws(IOException::class)
    override fun then(task: Task<Any?>): Any? {
        when (kind) {
            // Kind 0 only signals a waiting thread; the task's outcome is not inspected and null
            // is returned.
            0 -> {
                val latch = target as CountDownLatch
                latch.countDown()
                return null
            }

            else -> {
                val completed = task as CompletableTask<*>
                // Reads the completion flags, exception and result under the task's own lock, so
                // they form one consistent snapshot. Checks run in order: unfinished, canceled,
                // IOException rethrown unchanged, any other exception wrapped.
                val resultObject = synchronized(completed.lock) {
                    Checks.checkState("Task is not yet complete", completed.complete)
                    if (completed.canceled) throw CancellationException("Task is already canceled.")
                    if (IOException::class.java.isInstance(completed.exception)) {
                        throw IOException::class.java.cast(completed.exception)
                    }
                    val exception = completed.exception
                    if (exception != null) throw TaskExecutionException(exception)
                    completed.result
                }
                // A null result means the service gave no answer.
                val result = resultObject as Bundle? ?: throw IOException("SERVICE_NOT_AVAILABLE")

                val registrationId = result.getString("registration_id")
                // The registration id wins, then the unregistered value. Only if both are absent
                // is the error field examined: error "RST" gives INSTANCE_ID_RESET, and error "X"
                // gives IOException("X").
                return registrationId
                    ?: result.getString("unregistered") ?: run {
                        val error = result.getString("error")
                        if ("RST" == error) throw IOException("INSTANCE_ID_RESET")
                        if (error != null) throw IOException(error)
                        // With no id and no error, the whole Bundle is logged with a stack trace
                        // before failing.
                        Log.w(
                            "FirebaseMessaging",
                            "Unexpected response: $result",
                            Throwable()
                        )
                        throw IOException("SERVICE_NOT_AVAILABLE")
                    }
            }
        }
    }

}
