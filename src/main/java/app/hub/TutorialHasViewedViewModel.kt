/*
 * Asks the fetcher whether the tutorial has been viewed and publishes the outcome as a
 * LoadableState on hasViewedLiveData.
 */
package app.hub

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics

class TutorialHasViewedViewModel(
  val tutorialHasViewedFetcher: TutorialHasViewedFetcher,
) : ViewModel() {

  val hasViewedLiveData = MutableLiveData<LoadableState<Boolean>>()

  /**
   * Sets value directly, so it must run on the main thread; any exception is reported to
   * Crashlytics and the state becomes ERROR with data true.
   */
  suspend fun checkHasViewed() {
    try {
      val hasViewed = tutorialHasViewedFetcher.hasViewedTutorial2()
      hasViewedLiveData.value = LoadableState(LoadableState.Status.SUCCESS, hasViewed, null)
    } catch (exception: Exception) {
      FirebaseCrashlytics.getInstance().recordException(exception)
      hasViewedLiveData.value = LoadableState(LoadableState.Status.ERROR, true, exception)
    }
  }
}
