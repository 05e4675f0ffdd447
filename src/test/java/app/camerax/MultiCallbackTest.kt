/*
 * Exercises MultiCallback, where an integer kind picks the callback role it plays around the
 * target and payload it is built with. Each test builds one instance and drives it through the
 * interface that role implements. The roles covered are a future resolver for
 * CallbackToFutureAdapter, an async function over surface lists, a config applier, database jobs,
 * an event forwarder, a Tasks continuation and completion listener, and a cancel hook. Checks go
 * through the real objects the role acts on: the future's value, the session's format, the
 * database rows, the holder's map or the animator's value.
 */
package app.camerax

import android.animation.ValueAnimator
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import androidx.camera.core.impl.DeferrableSurface
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.android.gms.tasks.Tasks
import error.SurfaceRequestHolder
import error.SurfaceUpdate
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import processing.CaptureSessionHolder
import sinks.ResultEvent
import sinks.ResultSink
import store.EventsDao
import support.MapHolder
import upload.EventsDeleter

@RunWith(RobolectricTestRunner::class)
class MultiCallbackTest {
    @Test
    fun resolverKindsLabelTheirFutures() {
        val ref = AtomicReference<Any?>()
        // Kind 4 does not finish the future itself; it leaves the completer in ref, so the test
        // completes it by hand. The future's toString carries the resolver's label.
        val future = CallbackToFutureAdapter.getFuture(MultiCallback(SurfaceRequestHolder(SurfaceRequestHolder.FormatConfig(true)), 4, ref))
        assertTrue(future.toString().contains("SurfaceRequest-surface-recreation"))
        @Suppress("UNCHECKED_CAST")
        (ref.get() as CallbackToFutureAdapter.Completer<Any?>).set("surface")
        assertEquals("surface", future.get())

        val queue = StillCaptureQueue()
        // Kind 0 with a still-capture control completes at once with what the control's lambda
        // returns, so get() does not block.
        val picture = CallbackToFutureAdapter.getFuture(MultiCallback(StillCaptureControl { "jpeg" }, 0, queue))
        assertEquals("jpeg", picture.get())
    }

    @Test
    fun surfaceResultsOpenOnlyWhenEverySurfaceIsThere() {
        val surface = object : DeferrableSurface() {
            override fun provideSurface() = androidx.camera.core.impl.utils.futures.Futures.immediateFuture<android.view.Surface>(null)
        }
        // Kind 2 keeps the expected surfaces; apply takes the list of values that each surface's
        // future produced.
        val session = MultiCallback(SyncCaptureSession(), 2, listOf(surface))
        // An empty result list gives a failed future.
        assertThrows(ExecutionException::class.java) { session.apply(emptyList<Any>()).get() }
        // A null entry fails with SurfaceClosedException naming the matching DeferrableSurface,
        // here the only one given.
        val closed = assertThrows(ExecutionException::class.java) { session.apply(listOf(null)).get() }.cause
        assertSame(surface, (closed as DeferrableSurface.SurfaceClosedException).deferrableSurface)
        // Once every entry is present, the list passes through unchanged.
        assertEquals(listOf("s"), session.apply(listOf("s")).get())
    }

    @Test
    fun surfaceUpdateReconfiguresOnlyOnFormatChange() {
        val holder = CaptureSessionHolder(CaptureSessionHolder.Session(true, Any(), format.ImageFormat.DEFAULT, "target"))
        // The same update is applied twice to show that an unchanged format does not reconfigure a
        // second time.
        val callback = MultiCallback(holder, 0, SurfaceRequestHolder(SurfaceRequestHolder.FormatConfig(true)))
        callback.applyConfig(SurfaceUpdate(true))
        callback.applyConfig(SurfaceUpdate(true))
        // The first update moves the session format from DEFAULT to YUV and counts one
        // reconfiguration.
        assertEquals(format.ImageFormat.YUV, holder.session.format)
        assertEquals(1, holder.session.reconfigurations)
    }

    @Test
    fun eventStoreJobsDeleteAndCountDroppedEvents() {
        // In-memory database with only the tables and columns the deleter's two jobs touch.
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY)")
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT, reason INTEGER, events_dropped_count INTEGER)")
        (1..3).forEach { db.execSQL("INSERT INTO events (_id) VALUES ($it)") }
        val deleter = EventsDeleter(EventsDao(db), EventsDao(db))
        // Kind 10 deletes the listed ids, so of rows 1, 2 and 3 only row 2 is left.
        MultiCallback(deleter, 10, listOf(1L, 3L)).execute()
        db.rawQuery("SELECT _id FROM events", null).use { assertEquals(1, it.count) }
        // Kind 11 writes a dropped-event row per log source, here 4 for log-a.
        MultiCallback(deleter, 11, mapOf("log-a" to 4)).execute()
        db.rawQuery("SELECT log_source, events_dropped_count FROM log_event_dropped", null).use {
            it.moveToFirst()
            assertEquals("log-a", it.getString(0))
            assertEquals(4, it.getInt(1))
        }
    }

    @Test
    fun smallJobsForwardRemoveFinishAndEnd() {
        val seen = ArrayList<String>()
        // With two sinks, the event goes to the first one and then the second, as the order a:e,
        // b:e shows.
        MultiCallback(ResultSink { seen.add("a:" + it.name) }, 0, ResultSink { seen.add("b:" + it.name) }).forwardEvent(ResultEvent("e"))
        assertEquals(listOf("a:e", "b:e"), seen)

        val holder = MapHolder().apply { entries["key"] = "pending" }
        val task = Tasks.forResult<Any?>("t")
        // As a continuation it removes the key from the holder's map and returns the very task it
        // was given.
        assertSame(task, task.continueWith(Runnable::run, MultiCallback(holder, 0, "key")).result)
        assertTrue(holder.entries.isEmpty())

        val finished = ArrayList<Intent>()
        val intent = Intent("done")
        // As a completion listener it hands the stored intent to the handler exactly once.
        Tasks.forResult<Any?>(null).addOnCompleteListener(Runnable::run, MultiCallback(support.IntentResultHandler { finished.add(it) }, 0, intent))
        assertSame(intent, finished.single())

        // A one-second animation is running; onCancel must end it, leaving the value at its final
        // 1.
        val animator = ValueAnimator.ofFloat(0f, 1f).apply { duration = 1000; start() }
        MultiCallback(animator, 0, "operation").onCancel()
        assertEquals(1f, animator.animatedValue)
    }
}
