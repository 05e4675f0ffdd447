/*
 * Loads two store profiles for the profile screen and publishes them through LiveData.
 * storeLiveData holds the home store, taken from homeStoreCode, and profileLiveData holds the
 * store named by query. Each moves from LOADING to SUCCESS. setValue must run on the main thread,
 * so this must be called from a main-thread coroutine.
 */
package storeprofile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.hub.LoadableState
import app.hub.ConnectStatus
import app.hub.StorePersonalisationSaver
import com.google.firebase.crashlytics.FirebaseCrashlytics

class StoreProfileViewModel(

    private val storeProfileFetcher: StoreProfileFetcher,
    private val storePersonalisationSaver: StorePersonalisationSaver

) : ViewModel() {

    val queryLiveData: MutableLiveData<String>
            = MutableLiveData<String>()
    val profileLiveData: MutableLiveData<LoadableState<StoreProfile>>
            = MutableLiveData<LoadableState<StoreProfile>>()
    val storeLiveData: MutableLiveData<LoadableState<StoreProfile>>
            = MutableLiveData<LoadableState<StoreProfile>>()

    suspend fun loadStoreProfile(homeStoreCode: String, query: String) {

        try {
            // substringAfter('L') returns the text after the first 'L', or the whole string if
            // there is none. For example "L1234" gives "1234", and "1234" stays "1234".
            queryLiveData.setValue(homeStoreCode.substringAfter('L'))
            storeLiveData.setValue(LoadableState(ConnectStatus.LOADING, null, null))
            var newStoreProfile: StoreProfile? = null
            when {
                // Codes starting with 'A' skip the fetch, leaving the home store as SUCCESS with
                // null data and newStoreProfile null.
                homeStoreCode.startsWith('A') -> {
                    storeLiveData.setValue(LoadableState(ConnectStatus.SUCCESS, null, null))
                }
                else -> {
                    val storeId = homeStoreCode.substringAfter('L')
                    try {
                        newStoreProfile = storeProfileFetcher.fetchStoreById(storeId)
                        storeLiveData.setValue(LoadableState(ConnectStatus.SUCCESS, newStoreProfile, null))
                    } catch (e: Exception) {
                        // A failed store lookup still completes with an empty result
                        FirebaseCrashlytics.getInstance().recordException(e)
                        storeLiveData.setValue(LoadableState(ConnectStatus.SUCCESS, null, null))
                    }
                }
            }

            profileLiveData.setValue(LoadableState(ConnectStatus.LOADING, null, null))
              // An empty query, or one equal to homeStoreCode, reuses the profile found above (null
              // if none) without a second request.
              if (query.isEmpty() || query == homeStoreCode) {
                profileLiveData.setValue(LoadableState(ConnectStatus.SUCCESS, newStoreProfile, null))
                return
            }
            // The comparison above uses the full homeStoreCode, so query "1234" with home code
            // "L1234" does not match and triggers a fresh fetch.
            val previousStoreProfile = storeProfileFetcher.fetchStoreById(query)
            profileLiveData.setValue(LoadableState(ConnectStatus.SUCCESS, previousStoreProfile, null))
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            // The last data is kept alongside ERROR. Only a failure in the second fetch or in
            // setValue reaches here, so storeLiveData can move from SUCCESS to ERROR.
            profileLiveData.setValue(LoadableState(ConnectStatus.ERROR, profileLiveData.value?.data, e))
            storeLiveData.setValue(LoadableState(ConnectStatus.ERROR, storeLiveData.value?.data, e))
            return
        }
    }
}
