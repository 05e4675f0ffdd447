/*
 * Runs a store search and publishes the result list. A query made only of digits is looked up as a
 * single store id, any other query goes to the free-text search, and any exception publishes an
 * empty list.
 */
package storeprofile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics

class StoreSearchViewModel(
        val storeProfileFetcher: StoreProfileFetcher
    ) : ViewModel() {

        val searchResultsLiveData: MutableLiveData<ArrayList<StoreProfile>>
                = MutableLiveData()

        public suspend fun searchStores(query: String) {

            try {
                // all() is true for an empty string, so "" is sent to fetchStoreById. "12a" goes
                // to the search.
                if (!query.all { it in '0'..'9' }) {
                    searchResultsLiveData.value = storeProfileFetcher.searchStoreByQuery(query)
                } else {
                    // single result, or none when no store has that code
                    val newStoreProfile = storeProfileFetcher.fetchStoreById(query)
                    searchResultsLiveData.value = ArrayList(listOfNotNull(newStoreProfile))
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                searchResultsLiveData.value = ArrayList()
            }
        }
}
