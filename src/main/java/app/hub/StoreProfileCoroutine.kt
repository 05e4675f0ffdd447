package app.hub

import kotlinx.coroutines.CoroutineScope
import uk.co.alnolia.colleaguehub.main.HubActivity

/**
 * Loads the store profile for this code and type through the activity's view model.
 */
class StoreProfileCoroutine(private val activity: HubActivity, private val storeCode:String, private val storeType:String): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.storeProfileViewModel.loadStoreProfile(storeCode, storeType)
    }
}
