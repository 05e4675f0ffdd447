/*
 * Holds one application tile or group-header row of the applications list and wires its taps: the
 * adapter fills the mutable fields on each bind, and the click listener reads them back on a tap
 * to log and open the application.
 */
package app.hub

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import callbacks.UrlLauncher
import uk.co.alnolia.colleaguehub.R

class ApplicationViewHolder(
    view: View,
    analyticsService: AnalyticsSink,
    launchUrl: UrlLauncher
) : RecyclerView.ViewHolder(view) {

    /**
     * Stays null for group-header rows, because the adapter only sets it when binding an
     * Application.
     */
    @JvmField var appUrl: String? = null
    @JvmField var appId: String? = null
    @JvmField var opensExternally: Boolean = false
    @JvmField var iconStyle: ApplicationCapabilities = ApplicationCapabilities(false, false)
    @JvmField var appName: String? = null
    @JvmField val titleView: TextView = view.findViewById(R.id.title)
    /**
     * Nullable because a layout may lack these views, and the adapter reaches them with safe
     * calls.
     */
    @JvmField val descriptionView: TextView? = view.findViewById(R.id.description)
    @JvmField val iconView: ImageView? = view.findViewById(R.id.icon)
    @JvmField val backgroundView: View? = view.findViewById(R.id.background)

    init {
        val contextMenuListener = EmptyContextMenuListener()
        view.setOnCreateContextMenuListener(contextMenuListener)

        // Action 0 selects the application-launch branch of ViewClickListener, which takes
        // analyticsService and launchUrl as its untyped arguments.
        val clickListener = ViewClickListener(this, analyticsService, launchUrl, 0)
        view.setOnClickListener(clickListener)
    }
}
