/*
 * Loads and saves user personalisation through injected services and exposes the results as two
 * LiveData streams of loadable state: layout settings and preferred store code. Each operation
 * assigns value directly, which MutableLiveData only allows on the main thread. Failures are
 * reported to Crashlytics and turned into error states. A failed load falls back to the default
 * layout settings and an empty store code.
 */
package app.hub

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.HashMap

class PersonalisationViewModel(
    val personalisationFetcher: PersonalisationFetcher,
    val analyticsService: AnalyticsService,
    val settingsSaver: SettingsSaver,
    val storePersonalisationSaver: StorePersonalisationSaver,
) : ViewModel() {
    val personalisationResult = MutableLiveData<LoadableState<Settings>>()
    val storePersonalisationResult = MutableLiveData<LoadableState<String?>>()

    suspend fun loadPersonalisation() {
        try {
            personalisationResult.value = LoadableState<Settings>(status = ConnectStatus.LOADING, data = null, error = null)
            storePersonalisationResult.value = LoadableState<String?>(status = ConnectStatus.LOADING, data = null, error = null)
            // Both streams switch to loading before the fetch, then to success together from the
            // one fetch result, so observers see them change as a pair.
            val settingsResult = personalisationFetcher.fetchPersonalisation()
            personalisationResult.value = LoadableState<Settings>(status = ConnectStatus.SUCCESS, data = settingsResult.settings, error = null)
            storePersonalisationResult.value = LoadableState<String?>(status = ConnectStatus.SUCCESS, data = settingsResult.preferredStoreCode, error = null)
        } catch (e3: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e3)
            // Even on failure the settings stream carries DEFAULT_LAYOUT_SETTINGS, so a layout can
            // still render. The store data becomes an empty string, unlike the null used after a
            // failed save.
            personalisationResult.value = LoadableState<Settings>(status = ConnectStatus.ERROR, data = DEFAULT_LAYOUT_SETTINGS, error = e3)
            storePersonalisationResult.value = LoadableState<String?>(status = ConnectStatus.ERROR, data = "", error = e3)
        }

        return
    }

    suspend fun saveStorePersonalisation(storeId: String?, storeName: String?) {
        try {
            // A null id or name is sent as an empty string, but the stream keeps the original
            // storeId, which may be null.
            this.storePersonalisationSaver.upsertStoreCode2(storeId.orEmpty(), storeName.orEmpty())
            storePersonalisationResult.value = LoadableState<String?>(status = ConnectStatus.SUCCESS, data = storeId, error = null)
        } catch (e3: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e3)
            storePersonalisationResult.value = LoadableState<String?>(status = ConnectStatus.ERROR, data = null, error = e3)
        }
        return
    }

    suspend fun saveSettings() {
        // Saves whatever settings the stream currently holds. It does nothing if no state or no
        // data has been posted yet, which includes the loading state.
        val uiState = personalisationResult.value ?: return
        val settings = uiState.data ?: return
        try {
            HashMap<String, String>().apply {
                put("category", "personalisation")
                put("group_by_category", settings.groupByCategory.toString())
                put("display_preference", settings.displayPreference)
                put("recent_apps_view", settings.recentApplicationsView.toString())
            }.also { this.analyticsService.logEvent("update_personalisation", it) }

            // The analytics event is logged before this save, so it is sent even if the save then
            // throws.
            settingsSaver.updateLayoutPreference(settings.displayPreference, settings.groupByCategory, settings.recentApplicationsView)

        } catch (e3: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e3)
            // A failed save replaces the held settings with the defaults, so a later saveSettings
            // call would save those defaults.
            personalisationResult.value = LoadableState<Settings>(status = ConnectStatus.ERROR, data = DEFAULT_LAYOUT_SETTINGS, error = e3)
        }
    }
}
