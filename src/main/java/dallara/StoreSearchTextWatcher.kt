/*
 * Debounces store search on the selector's text field. Each edit cancels the queued search. Text
 * of three or more characters queues a new search task on the main thread after 300 ms, while
 * shorter text clears the results at once.
 */
package dallara

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

import storeprofile.StoreProfile

import tasks.StoreSearchDelayedTask

import uk.co.alnolia.colleaguehub.main.colleagueprofile.StoreSelectorFragment

internal class StoreSearchTextWatcher(private val fragment: StoreSelectorFragment) : TextWatcher {

    // Debounce setup
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Only the latest task is kept, so onTextChanged can remove it before it runs.
     */
    private var pendingSearch: Runnable? = null
    private val debounceMillis = 300L

    @Override
    override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
        // No op
    }

    @Override
    override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
        pendingSearch?.let { handler.removeCallbacks(it) }
    }

    @Override
    override fun afterTextChanged(p0: Editable) {
        // Typing "ab" clears the results; typing "abc" and then "abcd" within 300 ms runs only the
        // search for "abcd".
        if (p0.length < 3) {
            fragment.storeSearchResultsViewModel.searchResultsLiveData.value = ArrayList<StoreProfile>()
        } else {
            val query = StoreSearchDelayedTask(fragment, 25, p0)
            pendingSearch = query
            handler.postDelayed(query, debounceMillis)
        }
    }
}
