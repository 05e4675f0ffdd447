/*
 * Shows the labels in the custom select-item row layout. Filtering goes through one AdapterFilter
 * of kind 2, created when the adapter is built, so every getFilter call returns that same filter
 * instance. filteredItems starts empty and is kept separate from items.
 */
package storeprofile

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import ui.search.AdapterFilter
import uk.co.alnolia.colleaguehub.R

/**
 * Drop-down labels of the store search. items is the adapter's own list, so the results observer
 * and the filter both change what the drop-down shows.
 */
class StoreSearchAdapter(context: Context, val items: ArrayList<String> = ArrayList()) :
    ArrayAdapter<String>(context, R.layout.custom_select_item, items) {
    val filteredItems: ArrayList<String> = ArrayList()
    private val itemFilter = AdapterFilter(this, 2)

    override fun getFilter(): Filter = itemFilter
}
