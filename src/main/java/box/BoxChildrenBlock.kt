/*
 * A Function1 that does one of two jobs chosen by kind, casting its six constructor slots to suit
 * that job. Kind 0 is the multi-child placement block built by BoxMeasurePolicy, and it aligns
 * each measured placeable inside the box. Any other kind renders a store-profile LoadableState
 * onto a StoreNameFragment's title text, view-store icon and text, and reset-store text and icon.
 */
package box

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import app.hub.LoadableState
import app.hub.ConnectStatus
import kotlin.jvm.internal.Ref
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.colleagueprofile.StoreNameFragment
import storeprofile.StoreProfile

/**
 * [kind] 0 places the children of a [BoxMeasurePolicy]; any other kind shows a store profile state.
 */
class BoxChildrenBlock
(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
    private val sixth: Any?,
    val kind: Int,
) : Function1<Any?, Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) {
        // Each slot's type depends on kind, so arguments in another order or with another kind
        // fail with ClassCastException at invoke.
        when (kind) {
            0 -> {
                val box = p1 as Placeable.PlacementScope
                val placeables = first as Array<Placeable?>
                val measurables = second as List<Measurable>
                val measureScope = third as MeasureScope
                val boxWidth = fourth as Ref.IntRef
                val boxHeight = fifth as Ref.IntRef
                val measurePolicy = sixth as BoxMeasurePolicy
                // placeables and measurables share indices. The non-null cast relies on
                // BoxMeasurePolicy filling every slot before placement, and width and height are
                // read from the refs now, so they hold the final measured size.
                placeables.forEachIndexed { index, placeable ->
                    placeBox(
                        box,
                        placeable as Placeable,
                        measurables[index],
                        measureScope.layoutDirection,
                        boxWidth.element,
                        boxHeight.element,
                        measurePolicy.alignment
                    )
                }
            }

            else -> {
                // In this branch, first is the title TextView and second the fragment. Third and
                // sixth are the view-store and reset icons, and fourth and fifth are the
                // view-store and reset texts.
                val state = p1 as LoadableState<StoreProfile>

                when (state.status) {
                    ConnectStatus.SUCCESS -> {
                        val storeProfileTitleViewHolder = second as StoreNameFragment
                        // The query value from the store view model fills the not-found and reset
                        // texts and is compared with the loaded code.
                        val string = storeProfileTitleViewHolder.storeViewModel.queryLiveData.value
                        val viewStoreIcon = third as ImageView
                        // A success with no data hides all four store controls, shows the
                        // not-found title and returns from invoke, so the code below is skipped.
                        val data = state.data
                            ?: run {
                                viewStoreIcon.visibility = View.GONE
                                val viewStoreText = fourth as TextView
                                viewStoreText.visibility = View.GONE
                                val resetStoreText = fifth as TextView
                                resetStoreText.visibility = View.GONE
                                val resetStoreIcon = sixth as ImageView
                                resetStoreIcon.visibility = View.GONE
                                (first as TextView).text =
                                    storeProfileTitleViewHolder.getString(
                                        R.string.store_not_found,
                                        string
                                    )
                                return
                            }
                        viewStoreIcon.visibility = View.VISIBLE
                        val viewStoreText = fourth as TextView
                        viewStoreText.visibility = View.VISIBLE
                        (first as TextView).text =
                            storeProfileTitleViewHolder.getString(
                                R.string.store_profile_in_store_name_code,
                                data.name,
                                data.code
                            )
                        val resetStoreText = fifth as TextView
                        val resetStoreIcon = sixth as ImageView
                        resetStoreText.text =
                            storeProfileTitleViewHolder.getString(
                                R.string.reset_store,
                                string
                            )
                        // disabled is true when the loaded code differs from the query, and only
                        // then are the reset text and icon shown. For example, query "123" with
                        // code "123" hides them, while code "456" shows them.
                        val disabled =
                            data.code != string
                        resetStoreText.visibility = if (disabled) View.VISIBLE else View.GONE
                        resetStoreIcon.visibility = if (disabled) View.VISIBLE else View.GONE
                    }

                    // On error only the title changes; the four controls keep whatever visibility
                    // the previous state left them with.
                    ConnectStatus.ERROR -> {
                        (first as TextView).text =
                            (second as StoreNameFragment).getString(R.string.store_error)
                    }

                    // Loading hides all four controls until a result arrives.
                    ConnectStatus.LOADING -> {
                        (first as TextView).text =
                            (second as StoreNameFragment).getString(R.string.loading)
                        val viewStoreIcon = third as ImageView
                        viewStoreIcon.visibility = View.GONE
                        val viewStoreText = fourth as TextView
                        viewStoreText.visibility = View.GONE
                        val resetStoreText = fifth as TextView
                        resetStoreText.visibility = View.GONE
                        val resetStoreIcon = sixth as ImageView
                        resetStoreIcon.visibility = View.GONE
                    }

                    else -> {
                        // Any other status leaves every view untouched.
                        return
                    }
                }
            }
        }
    }
}
