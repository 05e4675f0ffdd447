/*
 * Drives AuthSuspendLambda directly as the sharing coroutine behind stateIn and shareIn, under
 * eager, lazy and WhileSubscribed start policies. The share helper launches undispatched, so the
 * lambda starts running inside launch at once. It passes the launched coroutine's own continuation
 * to invoke, so the lambda's result or suspension becomes the job's. Each test feeds a ValueStream
 * into a MutableStateFlow or MutableSharedFlow wrapped in SharedStream, then reads that flow.
 */
package auth.flow

import app.connection.ui.ValueMarkers
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import policy.StartPolicies

@RunWith(RobolectricTestRunner::class)
class AuthSuspendLambdaTest {
    /** Launches the sharing step in scope, as stateIn / shareIn launch theirs. */
    private fun CoroutineScope.share(policy: SharingStarted, upstream: ValueStream, shared: MutableSharedFlow<Any?>, initial: Any?) =
        launch(start = CoroutineStart.UNDISPATCHED) {
            // Whatever invoke returns, a finished value or the suspended marker, is handed
            // straight back, so the job completes or suspends along with the lambda.
            suspendCoroutineUninterceptedOrReturn<Any?> {
                AuthSuspendLambda(policy, upstream, SharedStream(shared), initial, null).invoke(this, it)
            }
        }

    @Test
    fun eagerAndLazySharingFillTheStateAsStateInDoes() = runBlocking<Unit> {
        val eager = MutableStateFlow<Any?>(0)
        // Eager sharing collects all of flowOf(1, 2, 3) with no subscriber, so after join the
        // state holds the last value, 3.
        share(StartPolicies.EAGER, ValueStream(flowOf(1, 2, 3)), eager, 0).join()
        assertEquals(3, eager.value)

        // lazy sharing waits for the first subscriber before it collects
        val lazy = MutableStateFlow<Any?>("initial")
        val job = share(StartPolicies.LAZY, ValueStream(flowOf("loaded")), lazy, "initial")
        // One yield lets the launched coroutine run as far as it can. The state still reading
        // "initial" shows nothing was collected before a subscriber arrived.
        yield()
        assertEquals("initial", lazy.value)
        assertEquals("loaded", lazy.first { it == "loaded" })
        job.join()
    }

    @Test
    fun whileSubscribedCollectsPerSubscriptionAndResets() = runBlocking<Unit> {
        var upstreamRuns = 0
        val upstream = ValueStream(flow { upstreamRuns++; emit("a"); emit("b") })
        // shareIn: no initial value, replay 1
        val shared = MutableSharedFlow<Any?>(replay = 1)
        val job = share(SharingStarted.WhileSubscribed(replayExpirationMillis = 0), upstream, shared, ValueMarkers.EMPTY)
        // Nothing subscribes until take below, so the upstream has not run yet.
        assertEquals(0, upstreamRuns)
        assertEquals(listOf("a", "b"), shared.take(2).toList())
        // A single run served both values, since one subscription drives one collection of the
        // upstream.
        assertEquals(1, upstreamRuns)
        // the last subscriber left: the replay cache is reset
        withTimeout(5_000) { while (shared.replayCache.isNotEmpty()) yield() }
        job.cancel()
    }
}
