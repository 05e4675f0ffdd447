/*
 * Loads the tutorial into tutorialState, publishing SUCCESS with the data, or ERROR with the
 * exception, which is also sent to CrashReporter. No LOADING state is published first.
 */
package app.hub

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import crash.CrashReporter

internal class TutorialViewModel(
    private val tutorialFetcher: TutorialFetcher,
    val tutorialSaver: TutorialUpsertClient,
) : ViewModel() {

    val tutorialState =
        MutableLiveData<LoadableState<Tutorial>>()

    suspend fun loadTutorial() {
        try {
            val tutorial = tutorialFetcher.fetchTutorial()
            tutorialState.value = LoadableState(ConnectStatus.SUCCESS, tutorial)
        } catch (e: Exception) {
            CrashReporter.getInstance().recordException(e)
            tutorialState.value = LoadableState(ConnectStatus.ERROR, error = e)
        }
    }
}
