/*
 * A single callback object holds four untyped captured values and an integer that picks one of
 * three behaviours, and each branch casts those values to the types it needs, so the creator must
 * pair kind with matching captures. Branch 0 runs once per frame: it restarts every animation when
 * the transition has not started or the duration scale changed, then computes each unfinished
 * animation's value from scaled elapsed time and updates isRunning. Branch 1 sets a shared flag
 * and forwards the back stack entry to the navigation controller. Any other kind hides the
 * fragment's four state views, then shows one of them by load status, filling text views and three
 * adapters on success.
 */
package app.animation

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import motion.durationScaleOf
import storeprofile.CustomerFacilitiesAdapter
import storeprofile.ExpandToggleClickListener
import storeprofile.KeyholdersAdapter
import storeprofile.OpeningHoursAdapter
import storeprofile.StoreProfile
import app.hub.LoadableState
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.storeprofile.StoreProfileFragment

/**
 * Single-argument callback whose behaviour is selected by [kind]:
 * 0 advances repeating animations on a frame, 1 records a navigation back stack entry,
 * anything else renders the store profile state.
 */
class DispatchLambda(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Int,
) : (Any?) -> Unit {
    /**
     * The argument type depends on kind: a frame time Number for 0, a NavBackStackEntry for 1 and
     * a LoadableState otherwise; a mismatch throws ClassCastException at the first cast.
     */
    override fun invoke(argument: Any?) {
        when (kind) {
            0 -> {
                val frameTimeNanos = (argument as Number).toLong()
                // The first capture holds a State whose value is itself an optional State; when
                // that inner state is present, its value replaces the frame time as the play time.
                val playTimeOverride = (first as State<*>).value as State<*>?
                val playTimeNanos =
                    if (playTimeOverride != null) (playTimeOverride.value as Number).toLong() else frameTimeNanos
                val transition = second as RepeatingTransition
                val durationScale = third as Ref.FloatRef
                val scope = fourth as CoroutineScope
                val animations = transition.animations
                // Restart all animations on the first frame or when the duration scale changed
                if (transition.startTimeNanos == Long.MIN_VALUE ||
                    durationScale.element != durationScaleOf(scope.coroutineContext)
                ) {
                    // Setting startPending on each animation makes it take the next scaled time as
                    // its own offset, so each restarts from a play time of zero.
                    transition.startTimeNanos = frameTimeNanos
                    for (i in 0 until animations.size) {
                        (animations.content[i] as RepeatingAnimationState).startPending = true
                    }
                    // Storing the current scale makes the comparison above fail on later frames
                    // until the scale changes again.
                    durationScale.element = durationScaleOf(scope.coroutineContext)
                }
                val scale = durationScale.element
                // This check comes before the division below, so the division never runs with a
                // zero scale.
                if (scale == 0f) {
                    // Animations are disabled: jump straight to the target values
                    for (i in 0 until animations.size) {
                        val animationState = animations.content[i] as RepeatingAnimationState
                        animationState.valueState.value = animationState.animation.targetValue
                        // Each animation stays marked to take a fresh offset once a non-zero scale
                        // returns.
                        animationState.startPending = true
                    }
                } else {
                    // Elapsed time is divided by the scale, so a scale of 2 halves progress:
                    // 1,000,000,000 ns elapsed gives 500,000,000 ns of scaled time.
                    val scaledPlayTimeNanos = ((playTimeNanos - transition.startTimeNanos) / scale).toLong()
                    var allFinished = true
                    for (i in 0 until animations.size) {
                        val animationState = animations.content[i] as RepeatingAnimationState
                        if (!animationState.isFinished) {
                            animationState.owner.refreshRequested.value = false
                            if (animationState.startPending) {
                                animationState.startPending = false
                                // The first frame after a restart stores the current scaled time
                                // as the offset; if that is 300 ms and a later frame reaches 800
                                // ms, this animation's play time is 500 ms.
                                animationState.playTimeOffsetNanos = scaledPlayTimeNanos
                            }
                            val animationPlayTime = scaledPlayTimeNanos - animationState.playTimeOffsetNanos
                            val animation = animationState.animation
                            // Before the duration ends the value comes from the vectorized spec;
                            // at or past it the exact target value is used.
                            val newValue = if (animationPlayTime < animation.durationNanos) {
                                val vector = animation.vectorizedSpec.getValueFromNanos(
                                    animationPlayTime,
                                    animation.initialValueVector,
                                    animation.targetValueVector,
                                    animation.initialVelocityVector,
                                )
                                // check throws IllegalStateException on the first NaN component,
                                // with the vector, animation and play time in the message.
                                for (index in 0 until vector.size) {
                                    check(!vector[index].isNaN()) {
                                        "AnimationVector cannot contain a NaN. " + vector +
                                            ". Animation: " + animation + ", playTimeNanos: " + animationPlayTime
                                    }
                                }
                                animation.converter.fromVector(vector)
                            } else {
                                animation.targetValue
                            }
                            animationState.valueState.value = newValue
                            // Once finished, later frames skip the update block for this animation
                            // for as long as isFinished stays true.
                            animationState.isFinished = animationPlayTime >= animationState.animation.durationNanos
                        }
                        if (!animationState.isFinished) {
                            allFinished = false
                        }
                    }
                    // isRunning is true while at least one animation is unfinished; the zero-scale
                    // branch above never changes it.
                    transition.isRunning.value = !allFinished
                }
            }
            1 -> {
                // The shared BooleanRef records that this callback ran before the controller
                // receives the captured destination, optional Bundle, the entry and an empty list.
                val entry = argument as NavBackStackEntry
                (first as Ref.BooleanRef).element = true
                (second as NavController).a(third as NavDestination, fourth as Bundle?, entry, emptyList())
            }
            else -> {
                val loadable = argument as LoadableState<*>
                val fragment = first as StoreProfileFragment
                // All four views are hidden first, so at most one is visible afterwards; a view
                // whose value is null is skipped by the safe calls, and a status ordinal outside 0
                // to 2 leaves all of them hidden.
                fragment.errorView.value?.visibility = View.GONE
                fragment.loadingView.value?.visibility = View.GONE
                fragment.notFoundView.value?.visibility = View.GONE
                fragment.contentView.value?.visibility = View.GONE
                // Judged by the views shown, ordinal 0 is a finished load, 1 an error and 2
                // loading.
                when (loadable.status.ordinal) {
                    0 -> {
                        val data = loadable.data
                        // A finished load with null data shows the not-found view; its message
                        // uses the first store code from userInfo, and with no stores the message
                        // text is left unchanged.
                        if (data == null) {
                            fragment.notFoundView.value?.visibility = View.VISIBLE
                            val store = fragment.userInfo.stores.firstOrNull()
                            if (store != null) {
                                val messageView = fragment.view
                                    ?.findViewById<TextView>(R.id.store_profile_not_found_message)
                                messageView?.text = fragment.getString(R.string.store_not_found_details, store.storeCode)
                            }
                        } else {
                            fragment.contentView.value?.visibility = View.VISIBLE
                            // The notice is shown only when keyholdersEnabled is true.
                            fragment.noticeView.value?.visibility =
                                if ((data as StoreProfile).keyholdersEnabled) View.VISIBLE else View.GONE
                            val profile = data as StoreProfile
                            val contact = profile.contact
                            // An empty second address line selects the format without it, so an
                            // empty line is never printed.
                            if (contact.address2.length > 0) {
                                val addressView = fragment.view?.findViewById<TextView>(R.id.currentStoreAddress)
                                addressView?.text = fragment.getString(
                                    R.string.store_profile_contact_details_full_address,
                                    contact.address1,
                                    contact.address2,
                                    contact.city,
                                    contact.post_code,
                                )
                            } else {
                                val addressView = fragment.view?.findViewById<TextView>(R.id.currentStoreAddress)
                                addressView?.text = fragment.getString(
                                    R.string.store_profile_contact_details_partial_address,
                                    contact.address1,
                                    contact.city,
                                    contact.post_code,
                                )
                            }
                            fragment.view?.findViewById<TextView>(R.id.currentStoreManager)?.text = contact.manager
                            fragment.view?.findViewById<TextView>(R.id.currentStorePhone)?.text = contact.telephone
                            fragment.view?.findViewById<TextView>(R.id.storeNameCode)?.text = fragment.getString(
                                R.string.store_profile_store_name_code,
                                profile.name,
                                profile.code,
                            )
                            val hoursView = fragment.view?.findViewById<TextView>(R.id.mainStoreHoursTextView)
                            if (hoursView != null) {
                                // A null openingHoursToday still reaches getString, with null
                                // passed for both times.
                                val mainHours = profile.openingHoursToday
                                hoursView.text = fragment.getString(
                                    R.string.store_profile_main_store_opening_hours,
                                    mainHours?.start_time,
                                    mainHours?.end_time,
                                )
                            }

                            val openingHoursAdapter = second as OpeningHoursAdapter
                            // Clearing and then refilling replaces the previous rows rather than
                            // appending, and notifyDataSetChanged redraws the whole list.
                            openingHoursAdapter.items.clear()
                            openingHoursAdapter.items.addAll(profile.openingTimes)
                            openingHoursAdapter.notifyDataSetChanged()

                            // Facilities are listed per category, each group preceded by its category name
                            val facilitiesAdapter = third as CustomerFacilitiesAdapter
                            facilitiesAdapter.items.clear()
                            val rows = ArrayList<Any>()
                            // groupBy keeps categories in order of first appearance and facilities
                            // in their original order, so A(X), B(Y), C(X) becomes X, A, C, Y, B.
                            for ((category, facilities) in profile.customerFacilities.groupBy { it.facilityCategoryName }) {
                                rows.addAll(listOf(category) + facilities)
                            }
                            facilitiesAdapter.items.addAll(rows.toList())
                            facilitiesAdapter.notifyDataSetChanged()

                            val keyholders = profile.keyholders
                            // With no keyholders the adapter is not touched, so any earlier rows
                            // stay in it while the list is hidden.
                            if (keyholders.size == 0) {
                                fragment.noKeyholdersView.value?.visibility = View.VISIBLE
                                fragment.keyholdersView.value?.visibility = View.GONE
                            } else {
                                fragment.noKeyholdersView.value?.visibility = View.GONE
                                fragment.keyholdersView.value?.visibility = View.VISIBLE
                                val keyholdersAdapter = fourth as KeyholdersAdapter
                                keyholdersAdapter.keyholders.clear()
                                keyholdersAdapter.keyholders.addAll(keyholders)
                                keyholdersAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                    1 -> {
                        // Each error render sets a new ExpandToggleClickListener on the retry
                        // button, replacing any earlier listener.
                        fragment.errorView.value?.visibility = View.VISIBLE
                        fragment.errorView.value
                            ?.findViewById<Button>(R.id.btnErrorTryAgain)
                            ?.setOnClickListener(ExpandToggleClickListener(fragment, 4))
                    }
                    2 -> fragment.loadingView.value?.visibility = View.VISIBLE
                }
            }
        }
    }
}
