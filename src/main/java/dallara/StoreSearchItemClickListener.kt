/*
 * Stores a tapped search result as the fragment's selected store and shows the confirm and cancel
 * buttons.
 */
package dallara

import android.view.View
import android.widget.AdapterView
import android.widget.Button

import uk.co.alnolia.colleaguehub.main.colleagueprofile.StoreSelectorFragment

internal class StoreSearchItemClickListener(private val fragment: StoreSelectorFragment,
                                               private val confirmButton: Button,
                                               private val cancelButton: Button) : AdapterView.OnItemClickListener {

    @Override
    override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
        // Show the action buttons and remember the selected store
        val selectedStore = fragment.storeSearchResultsViewModel.searchResultsLiveData.value?.get(p2)
        // p2 is the tapped row, used as an index into the current results; a missing list changes
        // nothing, but an index past the list's end throws.
        if (selectedStore != null) {
            confirmButton.visibility = View.VISIBLE
            cancelButton.visibility = View.VISIBLE
            fragment.selectedStore = selectedStore
        }
    }

}
