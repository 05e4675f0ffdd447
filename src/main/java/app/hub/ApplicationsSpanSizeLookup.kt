/*
 * Sizes grid cells for the applications list by looking up the row at each adapter position.
 */
package app.hub

import androidx.recyclerview.widget.GridLayoutManager
import uk.co.alnolia.colleaguehub.main.ApplicationsFragment

internal class ApplicationsSpanSizeLookup(
    private val fragment: ApplicationsFragment,
    private val layoutManager: GridLayoutManager,
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val row = fragment.applications.rows[position]
        // A group row takes the full span count, e.g. 3 of 3 columns, so it sits alone on its
        // line; any other row takes 1.
        return if (row is ApplicationGroup) {
            layoutManager.spanCount
        } else {
            1
        }
    }
}
