/*
 * Observes the personalisation load. Once data arrives, it starts two coroutines on the activity's
 * lifecycle scope, push-token registration and the store profile load, and both are cancelled if
 * the activity is destroyed.
 */
package app.hub

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import uk.co.alnolia.colleaguehub.main.HubActivity

/**
 * Once the preferred store is known (loaded, or "" when it failed), registers the push token for it
 * (the home store when there is none) and loads the store profile.
 */
internal class PersonalisationCallback(private val activity: HubActivity, private val token: String) :
    Observer<LoadableState<String?>> {
    override fun onChanged(value: LoadableState<String?>) {
        // Null data, while loading or after an error with no payload, returns without doing
        // anything.
        val preferredStore = value.data ?: return
        // A colleague with no stores is skipped; the home store is the first assignment's store
        // code.
        val homeStore = activity.userInfo.stores.firstOrNull()?.storeCode ?: return
        activity.lifecycleScope.launch { NotificationRegistrar(activity, token, preferredStore, homeStore).register() }
        activity.lifecycleScope.launch(block = StoreProfileCoroutine(activity, homeStore, preferredStore))
    }
}
