/*
 * String array adapter for a custom select-item layout. It keeps a copy of the original items and
 * an initially empty filtered list, and returns its own AdapterFilter as its filter.
 */
package app.hub

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import ui.search.AdapterFilter
import uk.co.alnolia.colleaguehub.R

class SelectItemAdapter : ArrayAdapter<String> {
    val items: ArrayList<String>
    val filteredItems: ArrayList<String>
    val itemFilter: AdapterFilter

    constructor(context: Context?, data: ArrayList<String>?) : super(
        context!!,
        R.layout.custom_select_item, data!!
    ) {
        items = ArrayList(data!!)
        filteredItems = ArrayList()
        itemFilter = AdapterFilter(this, 1)
    }

    override fun getFilter(): Filter? {
        return itemFilter
    }
}
