/*
 * Holds the label and optional icon of one facilities row.
 */
package storeprofile

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import uk.co.alnolia.colleaguehub.R

internal class CustomerFacilityViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Nullable because findViewById returns null when the inflated layout has no facilityIcon
     * view.
     */
    val icon: ImageView? = view.findViewById<ImageView>(R.id.facilityIcon)
    val label: TextView = view.findViewById<TextView>(R.id.facilityList)
}
