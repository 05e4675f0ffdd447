/*
 * Shows a mixed list in a RecyclerView where String entries become category headers with an icon
 * and Facilities entries become plain facility rows. Each entry's runtime class picks the view
 * type, the view type picks the layout, and both layouts share one holder class, so the order of
 * the list alone decides where headers fall.
 */
package storeprofile

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import uk.co.alnolia.colleaguehub.R

internal class CustomerFacilitiesAdapter(val items: ArrayList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Type 1 marks a String header; any other entry, Facilities or not, gets type 2 and the item
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is String) {
            1
        } else {
            2
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            1 -> LayoutInflater.from(parent.context).inflate(
                R.layout.customer_facilities_header,
                parent,
                false)
            else -> LayoutInflater.from(parent.context).inflate(
                R.layout.customer_facilities_item,
                parent,
                false)
        }
        return CustomerFacilityViewHolder(layout)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only builds CustomerFacilityViewHolder; an
        // entry that is neither String nor Facilities binds nothing and keeps the recycled row's
        // old text.
        val holderCasted = holder as CustomerFacilityViewHolder
        val item = items[position]
        // Headers set the label and, where the layout has one, the icon; facility rows set only
        // the label, trimmed of surrounding whitespace.
        when(item) {
            is String -> {
                holderCasted.label.text = item
                // Header text not listed here clears the icon.
                holderCasted.icon?.setImageResource(when (item) {
                    "Accessibility" -> R.drawable.storeprofile_accessible_icon
                    "Click & Collect" -> R.drawable.storeprofile_clickcollect_icon
                    "Food counters" -> R.drawable.storeprofile_foodcounters_icon
                    "Ranges" -> R.drawable.storeprofile_ranges_icon
                    "Recycling" -> R.drawable.storeprofile_recycling_icon
                    "Services" -> R.drawable.storeprofile_services_icon
                    else -> 0
                })
            }
            is Facilities -> holderCasted.label.text = item.facilityName.trim()
        }
    }
}
