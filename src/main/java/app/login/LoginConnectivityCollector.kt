package app.login

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.onEach

class LoginConnectivityCollector(private val activity: LoginActivity) {
    /**
     * Collects the activity's connectivity flow, passing each update to [NoConnectionUpdater].
     * Suspends until the flow completes.
     */
    suspend fun collect(scope: CoroutineScope) {
        // Errors from the flow or the updater end the collection quietly.
        activity
            .networkConnectivityObserver
            .stateIn(scope)
            .onEach(NoConnectionUpdater(activity))
            .catch { }
            .collect()
    }
}
