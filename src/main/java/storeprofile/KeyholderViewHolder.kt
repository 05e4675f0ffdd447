/*
 * Caches the id, name, job, phone number and table views of one row, so binding skips repeated
 * lookups.
 */
package storeprofile

import android.view.View
import android.widget.TableLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import uk.co.alnolia.colleaguehub.R

internal class KeyholderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Each field is typed non-null, so a layout missing any of these ids makes construction throw.
     */
    val id: TextView = view.findViewById<TextView>(R.id.id)
    val name: TextView = view.findViewById<TextView>(R.id.name)
    val job: TextView = view.findViewById<TextView>(R.id.job)
    val phoneNumber: TextView = view.findViewById<TextView>(R.id.phoneNumber)
    val keyholderTableLayout: TableLayout = view.findViewById<TableLayout>(R.id.keyholderTableLayout)
}
