/*
 * Records the given token as a recent application through the fragment's applications view model.
 */
package app.hub

import uk.co.alnolia.colleaguehub.main.ApplicationsFragment

internal class ApplicationsLoader(
    private val fragment: ApplicationsFragment,
    private val token: String
) {
    suspend fun load() {
        fragment.applicationsViewModel.addRecentApplication(token)
    }
}
