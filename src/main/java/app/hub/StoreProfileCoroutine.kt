package app.hub

import kotlinx.coroutines.CoroutineScope
import uk.co.alnolia.colleaguehub.main.HubActivity

/**
 * Loads the colleague's home store (from identity) and the preferred store through the activity's view model.
 */
class StoreProfileCoroutine(private val activity: HubActivity, private val identity:String, private val preferredStore:String): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.storeProfileViewModel.loadStoreProfile(identity, preferredStore)
    }
}
