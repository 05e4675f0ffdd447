package app.hub

import kotlinx.coroutines.CoroutineScope
import uk.co.alnolia.colleaguehub.main.ApplicationsFragment

class ApplicationsLoadCoroutine(private val fragment: ApplicationsFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Missing personalisation data becomes "", so the home store is used. An empty stores list
        // throws.
        fragment.applicationsViewModel.loadApplications(
            fragment.viewModel.storePersonalisationResult.value?.data ?: "", fragment.userInfo.stores[0].storeCode
        )
    }
}
