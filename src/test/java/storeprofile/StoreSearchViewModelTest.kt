/*
 * Tests StoreSearchViewModel through the shared fetcher helper, reading store names from
 * searchResultsLiveData after each search.
 */
package storeprofile

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreSearchViewModelTest {

    private fun StoreSearchViewModel.search(query: String): List<String>? {
        // searchStores runs to completion under runBlocking before the LiveData value is read.
        runBlocking { searchStores(query) }
        // A null here means no value has been posted yet.
        return searchResultsLiveData.value?.map { it.name }
    }

    @Test
    fun digitsSearchByCodeAndTextByName() {
        val viewModel = StoreSearchViewModel(fetcher())
        assertEquals(listOf("Station Road Local"), viewModel.search("0102"))
        assertEquals(listOf("Market Street"), viewModel.search("market"))
    }

    @Test
    fun failedSearchGivesAnEmptyList() {
        // A refused connection becomes an empty result list, not an exception.
        assertEquals(emptyList<String>(), StoreSearchViewModel(fetcher("http://127.0.0.1:9")).search("market"))
    }
}
