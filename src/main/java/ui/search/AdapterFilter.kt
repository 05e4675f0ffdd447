/*
 * Filters search input in three modes chosen by kind: suggestion cursors from the search manager,
 * completion of the word after '@', and substring search over store names. performFiltering builds
 * FilterResults on Filter's worker thread, and publishResults applies them to the adapter on the
 * UI thread. The two list modes fill the adapter's filteredItems list and pass that same list on
 * as the result values.
 */
package ui.search

import android.database.Cursor
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Filter
import java.util.ArrayList
import java.util.Locale
import app.hub.SelectItemAdapter
import storeprofile.StoreSearchAdapter

/**
 * [kind] 0 queries cursor suggestions, 1 completes the text after '@', any other value filters
 * the adapter's items.
 */
class AdapterFilter : Filter {
    val kind: Int
    val adapter: Any

    constructor(
        adapter: ArrayAdapter<*>, kind: Int
    ) {
        this.kind = kind
        this.adapter = adapter
    }

    constructor(adapter: SuggestionsCursorAdapter) {
        kind = 0
        this.adapter = adapter
    }

    /**
     * Mode 0 turns the chosen cursor row into text through the adapter; other modes use Filter's
     * default, which is the value's toString or an empty string for null.
     */
    override fun convertResultToString(value: Any?): CharSequence {
        return when (kind) {
            0 -> {
                val cursor = value as Cursor
                (adapter as SuggestionsCursorAdapter).convertToString(cursor)
            }
            else -> super.convertResultToString(value)
        }
    }

    override fun performFiltering(constraint: CharSequence?): FilterResults {
        when (kind) {
            0 -> {
                val cursorAdapter = adapter as SuggestionsCursorAdapter
                var query = if (constraint == null) "" else constraint.toString()
                // Suggestions are queried only while both the search view and its window are
                // VISIBLE; otherwise the result has count 0 and null values.
                val cursor: Cursor?
                cursor = if (cursorAdapter.searchView.visibility == View.VISIBLE &&
                    cursorAdapter.searchView.windowVisibility == View.VISIBLE)
                    try {
                        val c = cursorAdapter.getSearchManagerSuggestions(cursorAdapter.searchable, query)
                        // The count is read and discarded here, on the filtering thread, before
                        // the cursor is passed to publishResults.
                        c?.count
                        c
                    } catch (e: RuntimeException) {
                        Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e)
                        null
                    }
                else
                    null

                val results = FilterResults()
                if (cursor != null) {
                    results.count = cursor.count
                    results.values = cursor
                } else {
                    results.count = 0
                    results.values = null
                }
                return results
            }
            1 -> {
                // Without an '@' the result is an empty list with count 0, so publishResults
                // leaves the adapter as it was.
                if (constraint == null || constraint.indexOf("@") == -1) {
                    val results = FilterResults()
                    results.values = ArrayList<String>()
                    return results
                }
                val adapter = adapter as SelectItemAdapter
                adapter.filteredItems.clear()
                val fullQuery = constraint.toString()
                // Everything after the first '@' is matched case-insensitively as a prefix; for
                // "hi @jo" and item "John", querySubstring is "jo" and the added entry is "hi @jo"
                // + "hn" = "hi @john", keeping the typed case.
                val querySubstring = fullQuery.substring(fullQuery.indexOf("@") + 1)

                for (item in adapter.items)
                    if (item.lowercase(Locale.ROOT).startsWith(querySubstring.lowercase(Locale.ROOT), false))
                        adapter.filteredItems.add(fullQuery + item.substring(querySubstring.length))

                val results = FilterResults()
                results.values = adapter.filteredItems
                results.count = adapter.filteredItems.size
                return results
            }
            else -> {
                val adapter = adapter as StoreSearchAdapter
                adapter.filteredItems.clear()
                val filterResults = FilterResults()
                val filterResultsList = adapter.filteredItems
                // A null constraint leaves the list empty, so the result count is 0.
                if (constraint != null) {
                    var isNumber = true
                    for (element in constraint) {
                        // An empty constraint has no characters to test, so it also counts as a
                        // number.
                        if (element !in '0'..'9') {
                            isNumber = false
                            break
                        }
                    }
                    // An all-digit constraint such as "42" yields only the first item, whatever
                    // the digits are.
                    if (isNumber && adapter.items.isNotEmpty())
                        filterResultsList.add(adapter.items.first())
                    else {
                        // Leading whitespace is cut and the rest is matched as a substring
                        // anywhere in the lowercased item; for "  Mi", "Milk Store" matches on
                        // "mi", while trailing spaces stay part of the search.
                        val lowered = constraint.toString().lowercase(Locale.ROOT)
                        // This stays empty when every character is whitespace, so every item is
                        // then tested against "".
                        var constraint1: CharSequence = ""
                        run {
                            for (index in lowered.indices)
                                if (!lowered[index].isWhitespace()) {
                                    constraint1 = lowered.subSequence(index, lowered.length)
                                    return@run
                                }
                        }
                        val constraintWithoutSpecial = constraint1.toString()
                        val result = adapter.items.filter {
                            it.lowercase(Locale.ROOT).contains(constraintWithoutSpecial, false)
                        }
                        filterResultsList.addAll(result)
                    }
                }
                filterResults.values = filterResultsList
                filterResults.count = filterResultsList.size
                return filterResults
            }
        }
    }

    override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
        when (kind) {
            0 -> {
                val oldCursor: Cursor? = (adapter as SuggestionsCursorAdapter).cursor
                val values = results!!.values
                // The adapter's cursor is replaced only by a new, different, non-null cursor; a
                // null result keeps the old one.
                if (values != null && values !== oldCursor) {
                    val cursor = values as Cursor
                    (adapter as SuggestionsCursorAdapter).changeCursor(cursor)
                }
            }
            1 -> {
                val adapter = adapter as SelectItemAdapter
                val values = results?.values as ArrayList<String>
                // Empty results leave the items shown before in place.
                if (results != null && results.count > 0) {
                    adapter.clear()
                    for (element in values)
                        adapter.add(element)
                    adapter.notifyDataSetChanged()
                }
            }
            else -> {
                val adapter = adapter as StoreSearchAdapter
                // This mode always clears first, so an empty result empties the adapter.
                adapter.clear()
                if (results != null && results.count > 0)
                    for (obj in results.values as ArrayList<*>)
                        adapter.add(obj.toString())
                adapter.notifyDataSetChanged()
            }
        }
    }

}
