package dallara

import androidx.lifecycle.Observer

import storeprofile.StoreProfile
import storeprofile.StoreSearchAdapter

import uk.co.alnolia.colleaguehub.main.colleagueprofile.StoreSelectorFragment

internal class StoreSearchResultsObserver(private val fragment: StoreSelectorFragment,
                                          private val adapter: StoreSearchAdapter) : Observer<ArrayList<StoreProfile>?> {

    @Override
    override fun onChanged(storeList: ArrayList<StoreProfile>?) {
        // Replace adapter items with the results
        val newItems = storeList!!.map {it.name + " (" + it.code + ")"}
        // Each label reads name then code in brackets, such as "Store (123)". A null list throws at
        // the map.
        adapter.items.clear()
        adapter.items.addAll(ArrayList(newItems))
        adapter.notifyDataSetChanged()
    }
}
