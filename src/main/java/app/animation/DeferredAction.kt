/*
 * A parameterless action whose kind picks one of three jobs. It can retarget an AnimatableState
 * with a start offset spec, run SlotComposer.b with a swapped-in epoch and slot table, or launch
 * the login dialog coroutine on an activity's lifecycle scope. The fields are untyped and cast per
 * kind, so constructor arguments must match the kind.
 */
package app.animation

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.login.LoginController
import app.login.ShowLoginDialogCoroutine
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

internal class DeferredAction(

    private val owner: Any?,
    private val payload: Any?,
    private val holder: Any?,
    private val extra: Any?,
    private val kind: Int,
) : Function0<Unit> {

    /**
     * Builds the kind-0 action, reordering the arguments into the primary's owner, payload, holder
     * and extra positions.
     */
    constructor(owner: Number, holder: AnimatableState, payload: Number, extra: StartOffsetSpec) :
            this(owner, payload, holder, extra, 0)

    override fun invoke() {
        when (kind) {
            0 -> {
                val state = holder as AnimatableState
                // Repeated calls with the same start and target return early, so they neither
                // rebuild the animation nor request a refresh.
                if (owner == state.initialValue && payload == state.targetValue) return
                val spec = extra as StartOffsetSpec
                state.initialValue = owner
                state.targetValue = payload
                val base = state.typeConverter
                state.animation = AnimationState(spec, base, owner, payload)
                // A refresh is requested and the state is marked unfinished with a start pending,
                // so the new AnimationState is treated as not yet started.
                state.owner.refreshRequested.value = true
                state.isFinished = false
                state.startPending = true
            }
            1 -> {
                val refresh = owner as SlotComposer
                val base = refresh.I
                val cachedEpoch = payload as SlotEpoch
                val backing = holder as SlotTable
                val originalEpoch = base.b
                val backupBacking = refresh.D
                val backupSavedState = refresh.n
                val backupResume = refresh.u
                // Swap in the given state for the call and restore the previous state afterwards.
                base.b = cachedEpoch
                refresh.n = null
                refresh.u = null
                refresh.D = backing
                // The flag read here is cleared for the call, and the finally block puts it back
                // with every other saved field, even if the call throws.
                val wasInRefresh = base.e
                try {
                    base.e = false
                    SlotComposer.b(refresh, null, null)
                } finally {
                    base.e = wasInRefresh
                    refresh.D = backupBacking
                    refresh.n = backupSavedState
                    refresh.u = backupResume
                    base.b = originalEpoch
                }
            }
            else -> {
                // The coroutine is bound to the activity's lifecycleScope, so it is cancelled when
                // that lifecycle is destroyed.
                val coroutineScope = (holder as FragmentActivity).lifecycleScope
                coroutineScope.launch {
                    ShowLoginDialogCoroutine(
                        owner as LoginController,
                        payload as Context,
                        holder as FragmentActivity,
                        extra as String,
                    ).invokeSuspend()
                }
            }
        }
    }
}
