/*
 * One click listener serves three kinds of view. The action code picks the branch, and target and
 * the two arguments are cast to the types that branch expects. Code 0 logs and opens an
 * application tile. Code 1 saves a profile choice in the fragment's lifecycle scope. Any other
 * code starts loading the store name and hides the current name and icon.
 */
package app.hub

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import callbacks.UrlLauncher
import dallara.profileSaveCoroutine
import dallara.storeNameLoadCoroutine
import kotlinx.coroutines.launch
import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileMenuFragment
import uk.co.alnolia.colleaguehub.main.colleagueprofile.StoreNameFragment

class ViewClickListener(
    private val target: Any,
    private val firstArg: Any,
    private val secondArg: Any,
    private val action: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        // A mismatch between the action and its argument types fails with ClassCastException when
        // the view is clicked, not when the listener is built.
        when (action) {
            0 -> {
                val holder = target as ApplicationViewHolder
                val analytics = firstArg as AnalyticsSink
                val launcher = secondArg as UrlLauncher
                // Rows without a URL, such as group headers, ignore the tap and log nothing.
                holder.appUrl?.let { url ->
                    val analyticsParams = hashMapOf(
                        "name" to holder.appName.orEmpty(),
                        "id" to holder.appId.orEmpty(),
                        "category" to "outbound",
                    )
                    analytics.logEvent("application_open", analyticsParams)
                    // The launcher gets the id, URL, external flag and icon capabilities as they
                    // were at the last bind.
                    launcher(holder.appId.orEmpty(), url, holder.opensExternally, holder.iconStyle)
                }
            }
            1 -> {
                val fragment = target as ProfileMenuFragment
                val source = firstArg as String
                val name = secondArg as String
                val lifecycleScope = fragment.lifecycleScope
                lifecycleScope.launch { profileSaveCoroutine(fragment, source, name) }
            }
            else -> {
                val fragment = target as StoreNameFragment
                val storeNameView = firstArg as TextView
                val storeIcon = secondArg as ImageView
                fragment.lifecycleScope.launch { storeNameLoadCoroutine(fragment) }
                storeNameView.visibility = View.GONE
                storeIcon.visibility = View.GONE
            }
        }
    }
}
