/*
 * Suspends while the selector's view model searches stores for the query's current text.
 */
package dallara

import android.text.Editable

import uk.co.alnolia.colleaguehub.main.colleagueprofile.StoreSelectorFragment

internal suspend fun storeSearchCoroutine(fragment: StoreSelectorFragment, query: Editable) {
    fragment.storeSearchResultsViewModel.searchStores(query.toString())
}
