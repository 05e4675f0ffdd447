/*
 * A suspending block that asks the fragment's applications view model to load applications,
 * passing its two strings in constructor order.
 */
package app.hub

import kotlinx.coroutines.CoroutineScope
import uk.co.alnolia.colleaguehub.main.ApplicationsFragment

class UpdateApplicationsCoroutine(
  val fragment: ApplicationsFragment,
  val key: String,
  val value: String,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val viewModel = fragment.applicationsViewModel
    viewModel.loadApplications(key, value)
  }
}
