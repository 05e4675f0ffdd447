/*
 * Routes camera, capture, task and storage callbacks through one adapter that stores two untyped
 * values and casts them to whatever each branch expects. handleRequest, apply, onTaskComplete and
 * execute branch on kind, while forwardEvent, applyConfig, removeEntry and onCancel use first and
 * second without looking at kind. The casts are only checked when a method runs, so the pair given
 * to the constructor must match the method the caller invokes, or a ClassCastException is thrown
 * at call time. Several branches hand work to executors, futures or coroutines and return at once,
 * so their effects arrive later.
 */
package app.camerax

import android.animation.Animator
import android.view.Surface
import kotlinx.coroutines.CoroutineScope
import androidx.camera.core.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.core.util.ProcessRequest
import app.hub.ClearTokenCoroutine
import app.hub.LogoutHandler
import androidx.fragment.app.FragmentManager
import actions.ActionListener
import adapter.CameraCallbacks
import adapter.CaptureRequest
import capture.ImageCaptureImpl
import capture.PictureTaker
import combiners.FutureCombiner
import androidx.camera.core.impl.CaptureConfig
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.DeferrableSurface.SurfaceClosedException
import error.CameraXContext
import error.InitListener
import error.InitRunnable
import error.SurfaceListener
import error.SurfaceRequestHolder
import error.SurfaceUpdate
import executors.ExecutorProvider
import format.CaptureOptionsHelper
import format.ImageFormat
import futures.Callback
import futures.ChainedFuture
import futures.DroppedEventCount
import futures.FailedFuture
import futures.FutureCallbackAdapter
import futures.TimeoutResolver
import guard.EventListener
import listenable.ListenableResult
import listeners.ResultListener
import preview.SurfaceProviderCallback
import preview.TextureViewImpl
import processing.CaptureSessionHolder
import processing.ImageCaptureRequest
import reasons.DropReason
import sinks.ResultEvent
import sinks.ResultSink
import store.EventsDao
import support.IntentResultHandler
import support.MapHolder
import tasks.Task
import tasks.TaskCallback
import tasks.TaskListener
import upload.EventsDeleter

/**
 * Callback adapter holding two captured values; [kind] selects which body each method runs.
 */
class MultiCallback(
    @JvmField val first: Any?,
    @JvmField val kind: Int,
    @JvmField val second: Any?,
) : Callback, CameraCallbacks, SurfaceListener, ResultListener, EventListener, ResultSink,
    TaskListener, ActionListener, TaskCallback {
    /**
     * Each branch starts or records work for the request and returns a label describing it; any
     * kind other than 0, 1, 3, 4, 6 or 7 reaches the final TextureViewImpl branch.
     */
    override fun handleRequest(request: CaptureRequest): String = when (kind) {
        0 -> {
            val control = first as StillCaptureControl
            val queue = second as StillCaptureQueue
            // The control and request are wrapped into one task that the queue runs later, so this
            // returns before the capture happens.
            queue.submit(StillCaptureTask(control, request))
            "submitStillCapture"
        }
        1 -> {
            val flash = first as OnScreenFlash
            val latch = second as java.util.concurrent.atomic.AtomicReference<*>
            // Posting to the main executor makes the flash start run on the main thread, with the
            // latch reference carried alongside the request.
            ExecutorProvider.mainExecutor().execute(DispatchRunnable(flash, latch, request, 1))
            "OnScreenFlashStart"
        }
        3 -> {
            val camXContext = first as CameraXContext
            val context = second as android.content.Context
            val executor = camXContext.executor
            // The start time is taken before dispatch on the monotonic clock, so the init runnable
            // can measure elapsed time from this moment regardless of wall-clock changes.
            val t0 = android.os.SystemClock.elapsedRealtime()
            executor.execute(InitRunnable(camXContext, context, executor, 1, request, t0))
            "CameraX initInternal"
        }
        4 -> {
            val sh = first as SurfaceRequestHolder
            val ref = second as java.util.concurrent.atomic.AtomicReference<Any?>
            // Only stores the request for whoever reads the reference later; nothing else runs
            // here.
            ref.set(request)
            "SurfaceRequest-surface-recreation(" + sh.hashCode() + ")"
        }
        6 -> {
            val proc = first as InternalImageProcessor
            val event = second as ProcessRequest
            (proc.executor as java.util.concurrent.Executor).execute(DispatchRunnable(proc, event, request, 6))
            "InternalImageProcessor#process " + event.hashCode()
        }
        7 -> {
            val paused = first as CameraProviderState
            val context = second as CameraXContext
            // Holding the lock keeps initTask stable while the chain is built and its listener
            // attached.
            synchronized(paused.lock) {
                val task = paused.initTask
                val initializerFuture = ChainedFuture.from(task)
                // The direct executor runs the transform on whichever thread completes the init
                // task, with no extra thread hop.
                val mapped = initializerFuture.transform(
                    FutureTransform(1, context),
                    ExecutorProvider.directExecutor(),
                )
                val success = InitListener(request, context)
                val observer = FutureCallbackAdapter(mapped, success)
                // The adapter reports the mapped future's outcome to the request through
                // InitListener.
                mapped.addListener(ExecutorProvider.directExecutor(), observer)
            }
            "ProcessCameraProvider-initializeCameraX"
        }
        else -> {
            val tvImpl = first as TextureViewImpl
            val surface = second as Surface
            Logger.d("TextureViewImpl", "Surface set on Preview.")
            // Hands the surface to the pending request; the callback receives the request so it
            // can report the outcome.
            tvImpl.surfaceRequest.provideSurface(
                surface,
                ExecutorProvider.directExecutor(),
                SurfaceProviderCallback(1, request),
            )
            "provideSurface[request=" + tvImpl.surfaceRequest + " surface=" + surface + "]"
        }
    }

    /**
     * Fans each event out to both sinks, first then second; if the first throws, the second never
     * receives the event.
     */
    override fun forwardEvent(event: ResultEvent) {
        val map = first as ResultSink
        val stats = second as ResultSink
        map.forwardEvent(event)
        stats.forwardEvent(event)
    }

    override fun apply(input: Any?): ListenableResult = when (kind) {
        0 -> {
            val closer = first as CaptureSessionCloser
            val deferrableSurface = second as DeferrableSurface
            // The session is closed before its surface, and the returned future tracks the
            // closer's completion, not the surface's.
            closer.close()
            deferrableSurface.close()
            closer.closeFuture()
        }
        1 -> {
            val screenFlash = second as ListenableResult
            // Three seconds becomes 3000 ms, the timeout given to the resolver.
            val duration = java.util.concurrent.TimeUnit.SECONDS.toMillis(3L)
            androidx.concurrent.futures.CallbackToFutureAdapter.getFuture(TimeoutResolver(duration, screenFlash, null))
        }
        2 -> {
            val session = first as SyncCaptureSession
            @Suppress("UNCHECKED_CAST")
            val captureSurfaces = second as List<DeferrableSurface>
            val results = input as List<*>
            Logger.d("SyncCaptureSessionBase", "[$session] getSurface done with results: $results")
            // An empty result list means there are no surfaces to open with, so a failed future is
            // returned immediately.
            if (results.isEmpty()) {
                FailedFuture(IllegalArgumentException("Unable to open capture session without surfaces"))
            } else if (results.contains(null)) {
                // A null result marks a closed surface, and the first null's index selects the
                // matching DeferrableSurface; for example, results [s0, null] blame
                // captureSurfaces[1].
                val surface = captureSurfaces[results.indexOf(null)]
                FailedFuture(SurfaceClosedException("Surface closed", surface))
            } else {
                FutureCombiner.immediate(results)
            }
        }
        else -> {
            val taker = first as PictureTaker
            val args = second as List<*>
            // Quality falls back to 100 and rotation to 0 when the first config lacks the option.
            val jpegQuality = (args[0] as CaptureConfig).implementationOptions.retrieveOption(CaptureConfig.OPTION_JPEG_QUALITY, 100) as Int
            val rotation = (args[0] as CaptureConfig).implementationOptions.retrieveOption(CaptureConfig.OPTION_ROTATION, 0) as Int
            val pipeline = (taker.host.impl as ImageCaptureImpl).pipeline
            // A null pipeline means capture is not set up yet, so a failed future is returned
            // instead of capturing.
            if (pipeline != null) {
                val request = pipeline.request as ImageCaptureRequest
                request.capture(jpegQuality, rotation)
            } else {
                FailedFuture(Exception("Failed to take picture: pipeline is not ready."))
            }
        }
    }

    override fun applyConfig(update: SurfaceUpdate) {
        val captureSession = first as CaptureSessionHolder
        val surfaceRequest = second as SurfaceRequestHolder
        // YUV is chosen only when the format config supports it and the update asks for it; every
        // other case gets DEFAULT.
        val format = if (surfaceRequest.formatConfig.supportsYuv() && update.yuvRequested) {
            ImageFormat.YUV
        } else {
            ImageFormat.DEFAULT
        }
        val session = captureSession.session
        // Readiness and ownership are checked before the session's format is compared or changed.
        CaptureOptionsHelper.checkReady(captureSession.session.ready, true)
        CaptureOptionsHelper.checkOwner(session.owner)
        // Reconfigures only on an actual format change, so repeated identical updates leave the
        // session alone.
        if (session.format != format) {
            session.format = format
            session.reconfigure(session.target)
        }
    }

    override fun onTaskComplete(task: Task<*>) {
        when (kind) {
            0 -> {
                val handler = first as IntentResultHandler
                val intent = second as android.content.Intent
                handler.handle(intent)
            }
            else -> {
                val repo = first as LogoutHandler
                val context = second as android.content.Context
                // Only a successful task with a non-null cached token starts clearing; failed
                // tasks and null results do nothing.
                if (task.isSuccessful()) {
                    val cachedToken = task.getResult() as String?
                    if (cachedToken != null) {
                        // Clearing runs in a new IO-dispatcher scope, so this callback returns
                        // without waiting for it.
                        CoroutineScope(Dispatchers.IO).launch {
                            ClearTokenCoroutine(repo, cachedToken, context)()
                        }
                    }
                }
            }
        }
    }

    override fun removeEntry(task: Task<*>): Any? {
        val outer = first as MapHolder
        val mapKey = second as String
        // Synchronizing on the holder serializes removal with any other block locked on the same
        // object; the task is returned unchanged so callers can chain on it.
        synchronized(outer) {
            outer.entries.remove(mapKey)
            return task
        }
    }

    override fun onCancel() {
        val anim = first as Animator
        val operation = second
        // Ending jumps the animator to its final state instead of leaving it partway through.
        anim.end()
        // Logs only when FragmentManager logging at verbose level is enabled.
        if (FragmentManager.isLoggingEnabled(2)) {
            android.util.Log.v("FragmentManager", "Animator from operation $operation has been canceled.")
        }
    }

    override fun execute(): Any? = when (kind) {
        10 -> {
            val delivery = first as EventsDeleter
            val ids = second as Iterable<*>
            val store = delivery.eventStore as EventsDao
            // With no ids, no statement is compiled, so an empty IN list is never sent to the
            // database.
            if (ids.iterator().hasNext()) {
                val sql = "DELETE FROM events WHERE _id in " + EventsDao.formatIds(ids)
                store.database().compileStatement(sql).execute()
            }
            null
        }
        else -> {
            val delivery = first as EventsDeleter
            val byScope = second as Map<*, *>
            // Each scope key gets one dropped-count record with its Int count widened to Long; an
            // empty map records nothing.
            for (entry in byScope.entries) {
                val count = (entry.value as Int).toLong()
                val reason = DropReason.INVALID_PAYLOD
                val key = entry.key as String
                val store = delivery.droppedEventStore as EventsDao
                store.recordDropped(DroppedEventCount(count, key, reason))
            }
            null
        }
    }
}
