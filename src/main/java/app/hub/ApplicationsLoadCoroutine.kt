package app.hub

import kotlinx.coroutines.CoroutineScope
import uk.co.alnolia.colleaguehub.main.ApplicationsFragment

class ApplicationsLoadCoroutine(private val fragment: ApplicationsFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Missing personalisation data becomes "null" through toString. An empty stores list
        // throws.
        fragment.applicationsViewModel.loadApplications(
            fragment.viewModel.value.storePersonalisationResult.value?.data.toString(), fragment.userInfo.stores[0].storeCode.toString()
        )
    }
}
