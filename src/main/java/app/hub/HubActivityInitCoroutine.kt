/*
 * Asks the hub activity's view models to check whether the tutorial was viewed, then to load
 * personalisation, in that order.
 */
package app.hub

import kotlinx.coroutines.CoroutineScope
import uk.co.alnolia.colleaguehub.main.HubActivity

class HubActivityInitCoroutine(private val activity: HubActivity): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.tutorialHasViewedViewModel.checkHasViewed()
        activity.personalisationViewModel.loadPersonalisation()
    }
}
