/*
 * A click listener for the store profile screen whose action is picked by clickId. Value 0 opens
 * the menu, 1 to 3 each expand or collapse one section, and any other value reloads the store
 * profile. Toggling reads the section's current state from the fragment's view and flips both the
 * section and its chevron icon. The reload runs in the fragment's lifecycle scope and passes two
 * values to the store view model: the personalisation result's data, used as the store query, and
 * the store code of the first user-info entry.
 */
package storeprofile

import android.view.View
import android.widget.ImageView
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.hub.LoadableState
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.storeprofile.StoreProfileFragment

class ExpandToggleClickListener(
    private val fragment: StoreProfileFragment,
    val clickId: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (clickId) {
            0 ->
                fragment.findNavController().navigate(
                R.id.action_profile_to_menu_fragment,
                null
            )
            1 -> {
                toggleSection(R.id.expandChevron, R.id.openHoursExpanded)
            }
            2 -> {
                toggleSection(R.id.whatsAtThisStoreExpandChevron, R.id.whatsAtThisStoreExpanded)
            }
            3 -> {
                toggleSection(R.id.keyholdersExpandChevron, R.id.keyholdersExpanded)
            }
            else -> {
                // Reload the store profile for the personalised store
                fragment.lifecycleScope.launch {
                    val personalisation = fragment.personalisationViewModel

                    (personalisation.storePersonalisationResult.value as LoadableState<*>?)?.let {
                        val storeQuery = it.data as String?
                        when {
                            storeQuery != null -> {
                                // Only the first user-info entry is read, and the load runs only
                                // if its store code is non-null.
                                fragment.userInfo.stores[0].storeCode?.let { homeStoreCode ->
                                    fragment.storeViewModel.loadStoreProfile(
                                        homeStoreCode, storeQuery
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun toggleSection(chevron: Int, expanded: Int) {
        // Both lookups give null while the fragment has no view, and then nothing is toggled apart
        // from the chevron call, which is skipped too.
        val chevronImage = fragment.view?.findViewById<ImageView?>(chevron)
        val layout = fragment.view?.findViewById<View?>(expanded)
        when {
            // isShown is true only if the view and all its ancestors are visible and attached, so
            // a section inside a hidden parent counts as collapsed and is opened.
            layout != null && layout.isShown -> {
                layout.visibility = View.GONE
                chevronImage?.setImageResource(R.drawable.store_profile_expand)
            }
            else -> {
                // If the section layout is missing but the chevron exists, only the icon switches
                // to the collapse image.
                layout?.visibility = View.VISIBLE
                chevronImage?.setImageResource(R.drawable.store_profile_collapse)
            }
        }
    }
}
