/*
 * A Runnable that, when run, starts storeSearchCoroutine with the fragment and the captured text
 * inside the fragment's lifecycle scope.
 */
package tasks

import android.text.Editable
import androidx.lifecycle.lifecycleScope
import dallara.storeSearchCoroutine
import kotlinx.coroutines.launch
import uk.co.alnolia.colleaguehub.main.colleagueprofile.StoreSelectorFragment

/**
 * The debounced store search: posted by StoreSearchTextWatcher, it searches the text in the
 * fragment's scope.
 */
class StoreSearchDelayedTask(
    private val fragment: StoreSelectorFragment,
    val kind: Int,
    private val query: Editable
) : Runnable {
    override fun run() {
        // The search is cancelled with the fragment's lifecycle, and query is the same Editable
        // object, so the search sees the text as it stands when it reads it.
        fragment.lifecycleScope.launch { storeSearchCoroutine(fragment, query) }
    }
}
