/*
 * Runs under Robolectric and checks each kind of ResultCallback. Kind 0 counts down a latch as a
 * task continuation, and kind 1 reads a registration response bundle. Kind 2 encodes a session
 * event as UTF-8 JSON bytes, and kind 3 forwards a certificate-install result as a boolean.
 */
package app.callbacks

import android.app.Activity
import android.os.Bundle
import androidx.activity.result.ActivityResult
import com.google.android.gms.tasks.Tasks
import com.microsoft.identity.common.internal.broker.InstallCertActivityLauncher
import java.io.IOException
import java.util.concurrent.CountDownLatch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sessions.SessionEvent

@RunWith(RobolectricTestRunner::class)
class ResultCallbackTest {
    @Test
    fun taskContinuationReadsTheRegistrationResponse() {
        val latch = CountDownLatch(1)
        // Kind 0 returns null and counts the latch down from 1 to 0.
        assertNull(Tasks.forResult<Any?>(null).continueWith(Runnable::run, ResultCallback(0, latch)).result)
        assertEquals(0L, latch.count)

        // Kind 1 maps the bundle: registration_id gives the token, and unregistered gives its own
        // value. Error RST fails with INSTANCE_ID_RESET, and a null bundle fails with
        // SERVICE_NOT_AVAILABLE.
        fun register(response: Bundle?) = Tasks.forResult<Any?>(response).continueWith(Runnable::run, ResultCallback(1, Any()))
        assertEquals("token-1", register(Bundle().apply { putString("registration_id", "token-1") }).result)
        assertEquals("app", register(Bundle().apply { putString("unregistered", "app") }).result)
        assertEquals("INSTANCE_ID_RESET", register(Bundle().apply { putString("error", "RST") }).exception!!.message)
        assertEquals("SERVICE_NOT_AVAILABLE", register(null).exception!!.message)
        // A failed input task keeps its IOException message.
        val failed = Tasks.forException<Any?>(IOException("TIMEOUT")).continueWith(Runnable::run, ResultCallback(1, Any()))
        assertEquals("TIMEOUT", failed.exception!!.message)
        // Calling then with a task that never completes throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { ResultCallback(1, Any()).then(com.google.android.gms.tasks.TaskCompletionSource<Any?>().task) }
    }

    @Test
    fun sessionEventIsEncodedAsJsonBytes() {
        val bytes = ResultCallback(2, Any()).apply(SessionEvent("SESSION_START", mapOf("session_id" to "abc"))) as ByteArray
        val json = JSONObject(String(bytes, Charsets.UTF_8))
        assertEquals("SESSION_START", json.getString("event_type"))
        assertEquals("abc", json.getJSONObject("session_data").getString("session_id"))
    }

    @Test
    fun certificateInstallResultReachesItsLauncher() {
        val results = ArrayList<Boolean>()
        // RESULT_OK reaches the launcher as true and RESULT_CANCELED as false, in the order of the
        // calls.
        val callback = ResultCallback(3, InstallCertActivityLauncher { results.add(it) })
        callback.onActivityResult(ActivityResult(Activity.RESULT_OK, null))
        callback.onActivityResult(ActivityResult(Activity.RESULT_CANCELED, null))
        assertEquals(listOf(true, false), results)
    }
}
