/*
 * Handles a loaded state for an applications fragment in one of two ways, picked by kind. Kind 0
 * reads layout settings, sets the grid span and the display mode on the fragment's applications
 * adapter, rebuilds its rows and redraws. Any other kind takes a String from the state and, when
 * the user has a first store with a code, launches UpdateApplicationsCoroutine in the fragment's
 * lifecycle scope.
 */
package app.hub

import androidx.lifecycle.lifecycleScope
import app.common.buildApplicationRows
import kotlinx.coroutines.launch
import uk.co.alnolia.colleaguehub.main.ApplicationsFragment

class ApplicationsEventHandler(
  val fragment: ApplicationsFragment,
  val kind: Int,
) : Function1<LoadableState<Any?>, Unit> {
  override fun invoke(p1: LoadableState<Any?>) {
    when (kind) {
      0 -> {
        val layoutSettings = p1.data as LayoutSettings?
        if (layoutSettings != null) {
          val af = fragment
          val preference = layoutSettings.displayPreference
          val applicationsAdapter: ApplicationsAdapter
          val displayMode: DisplayMode
          // Span counts are 1, 3 and 4 for list, medium and small; an unknown preference returns
          // early, leaving layout and adapter as they were.
          when (preference) {
            "list" -> {
              val value = af.layoutManager
              value.setSpanCount(1)
              applicationsAdapter = af.applications
              displayMode = DisplayMode.List
            }
            "mediumIcons" -> {
              val value = af.layoutManager
              value.setSpanCount(3)
              applicationsAdapter = af.applications
              displayMode = DisplayMode.Medium
            }
            "smallIcons" -> {
              val value = af.layoutManager
              value.setSpanCount(4)
              applicationsAdapter = af.applications
              displayMode = DisplayMode.Small
            }
            else -> {
              return
            }
          }
          applicationsAdapter.displayMode = displayMode
          val groupByCategory = layoutSettings.groupByCategory
          applicationsAdapter.groupByCategory = groupByCategory
          // Rows are rebuilt from the current items so the new grouping is applied before
          // notifyDataSetChanged redraws.
          applicationsAdapter.rows = buildApplicationRows(applicationsAdapter.items.toTypedArray(), groupByCategory)
          applicationsAdapter.notifyDataSetChanged()
        }
      }
      else -> {
        val af = fragment
        val userDetails = af.userInfo
        val list = userDetails.stores
        // Only the first store is consulted; an empty store list, a null store code or null data
        // all skip the launch.
        if (list.any()) {
          val userDetails2 = af.userInfo
          val key = userDetails2.stores[0].storeCode
          if (key != null) {
            val newValue = p1.data as String?
            if (newValue != null) {
              af.lifecycleScope.launch(block = UpdateApplicationsCoroutine(af, newValue, key))
            }
          }
        }

      }
    }
  }
}
