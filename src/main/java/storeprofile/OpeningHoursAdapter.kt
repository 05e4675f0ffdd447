/*
 * Lists opening hours, one row per OpeningHours entry, each showing a day name and its
 * start-to-end times. The row for the current day is drawn in the primary colour, and backgrounds
 * alternate by day index so the table is striped.
 */
package storeprofile

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import uk.co.alnolia.colleaguehub.R

internal class OpeningHoursAdapter(val items: ArrayList<OpeningHours>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(
            R.layout.opening_hours_item,
            parent,
            false
        )
        return OpeningHoursViewHolder(layout)
    }

    /**
     * The cast holds because onCreateViewHolder only builds OpeningHoursViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holderCasted = holder as OpeningHoursViewHolder
        val item = items[position]
        // For start_time "08:00" and end_time "22:00" this gives "08:00 - 22:00".
        val times = "${item.start_time} - ${item.end_time}"
        holderCasted.times.text = times
        // day is a Monday-first index from 0 to 6; any other value leaves the day label blank.
        val dayName = when (item.day) {
            0 -> "Monday"
            1 -> "Tuesday"
            2 -> "Wednesday"
            3 -> "Thursday"
            4 -> "Friday"
            5 -> "Saturday"
            6 -> "Sunday"
            else -> ""
        }
        holderCasted.day.text = dayName
        // isToday maps the Calendar-based today onto the same index, so only a matching row gets
        // colorPrimary and all others textColorPrimary.
        val isToday = item.isToday()
        val color =  when (isToday) {
            true -> R.color.colorPrimary
            false -> R.color.textColorPrimary
        }
        // Colour resource ids are resolved against the row's context at bind time, and both text
        // views get the same colour.
        holderCasted.times.setTextColor(ContextCompat.getColor(holder.itemView.context, color))
        holderCasted.day.setTextColor(ContextCompat.getColor(holder.itemView.context, color))
        // The stripe follows day, not list position: days 0, 2, 4 and 6 get background and 1, 3
        // and 5 highlightBackground, so a gap in the days can put two same-coloured rows together.
        val backgroundColor = when (item.day % 2) {
            0 -> R.color.background
            else -> R.color.highlightBackground
        }
        holderCasted.times.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, backgroundColor))
        holderCasted.day.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, backgroundColor))
    }
}
