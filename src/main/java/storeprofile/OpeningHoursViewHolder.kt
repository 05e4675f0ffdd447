/*
 * Holds the times and day-name text views of one opening-hours row, both required by the layout.
 */
package storeprofile

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import uk.co.alnolia.colleaguehub.R

internal class OpeningHoursViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val times: TextView = view.findViewById<TextView>(R.id.openingHoursTimes)
    val day: TextView = view.findViewById<TextView>(R.id.openingHoursDay)
}
