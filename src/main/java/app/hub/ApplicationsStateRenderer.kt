/*
 * Draws a loadable applications state onto the fragment's views, switching between the progress
 * holder, the list and the error panel by status. On success it also shows or hides the no-recent
 * message, rebuilds the adapter's rows and items from the returned array and refreshes the list
 * once. Each view lookup goes through fragment.view, so a state rendered while the fragment has no
 * view changes nothing.
 */
package app.hub

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.clicks.ClickAction
import app.common.buildApplicationRows
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.ApplicationsFragment

internal class ApplicationsStateRenderer(
    private val fragment: ApplicationsFragment,
    private val showNoRecentMessage: Boolean
) : (LoadableState<*>) -> Unit {

    override fun invoke(state: LoadableState<*>) {
        when (state.status) {
            ConnectStatus.LOADING -> {
                fragment.view?.findViewById<FrameLayout>(R.id.progressBarHolder)?.visibility = View.VISIBLE
                fragment.view?.findViewById<RecyclerView>(R.id.applicationsList)?.visibility = View.GONE
                fragment.view?.findViewById<View>(R.id.applications_error)?.visibility = View.GONE
            }
            ConnectStatus.SUCCESS -> {
                // The cast is unchecked. A null array can still show the no-recent message, but it
                // skips the let block, so the progress holder and list keep their previous
                // visibility.
                val allApplications = state.data as Array<Application>?
                if (!allApplications.isNullOrEmpty() || !showNoRecentMessage) {
                    fragment.view?.findViewById<TextView>(R.id.noRecentText)?.visibility = View.GONE
                    fragment.view?.findViewById<ImageView>(R.id.noRecentIcon)?.visibility = View.GONE
                } else {
                    fragment.view?.findViewById<TextView>(R.id.noRecentText)?.visibility = View.VISIBLE
                    fragment.view?.findViewById<ImageView>(R.id.noRecentIcon)?.visibility = View.VISIBLE
                }
                allApplications?.let {
                    fragment.view?.findViewById<View>(R.id.applications_error)?.visibility = View.GONE
                    fragment.view?.findViewById<FrameLayout>(R.id.progressBarHolder)?.visibility = View.GONE

                    fragment.view?.findViewById<RecyclerView>(R.id.applicationsList)?.visibility = View.VISIBLE
                    val applicationsListAdapter = fragment.applications
                    // Rows are grouped by category when the layout says so. Rows and items are
                    // both replaced before the single refresh.
                    applicationsListAdapter.rows = buildApplicationRows(it, applicationsListAdapter.groupByCategory)
                    applicationsListAdapter.items.clear()
                    applicationsListAdapter.items.addAll(it)
                    applicationsListAdapter.notifyDataSetChanged()
                }
            }
            ConnectStatus.ERROR -> {
                fragment.view?.findViewById<View>(R.id.progressBarHolder)?.visibility = View.GONE
                fragment.view?.findViewById<RecyclerView>(R.id.applicationsList)?.visibility = View.GONE

                fragment.view?.findViewById<View>(R.id.applications_error)?.visibility = View.VISIBLE
                // The try-again listener is set again on each ERROR render and runs ClickAction(4,
                // fragment).
                fragment.view?.findViewById<View>(R.id.applications_error)?.findViewById<Button>(R.id.btnErrorTryAgain)?.setOnClickListener(ClickAction(4, fragment))
            }
        }

    }
}
