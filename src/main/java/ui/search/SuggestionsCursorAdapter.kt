/*
 * A CursorAdapter for search suggestions that starts with no cursor and with auto-requery on. It
 * hands filtering to AdapterFilter and builds the content query that a searchable's suggestion
 * provider answers.
 */
package ui.search

import android.app.SearchManager
import android.app.SearchableInfo
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.view.View
import android.widget.Filter
import androidx.cursoradapter.widget.CursorAdapter

/**
 * Cursor adapter of a search view's suggestions, read from the searchable's suggestion provider
 * while the view is shown (AdapterFilter kind 0). Subclasses make and bind the rows.
 */
abstract class SuggestionsCursorAdapter(
    context: Context,
    val searchView: View,
    val searchable: SearchableInfo?
) : CursorAdapter(context, null, true) {

    /**
     * Each call creates a new filter, so callers never share filter state.
     */
    override fun getFilter(): Filter = AdapterFilter(this)

    /** Queries at most 50 suggestions for query; null when the searchable has no provider. */
    fun getSearchManagerSuggestions(searchable: SearchableInfo?, query: String): Cursor? {
        val authority = searchable?.suggestAuthority ?: return null
        val uriBuilder = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
            .query("").fragment("")
        // The suggest path is appended as already encoded, while the query text appended later is
        // encoded.
        searchable.suggestPath?.let { uriBuilder.appendEncodedPath(it) }
        uriBuilder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY)
        val selection = searchable.suggestSelection
        val selectionArgs = if (selection != null) arrayOf(query) else null
        if (selection == null) uriBuilder.appendPath(query)
        uriBuilder.appendQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT, "50")
        // Uses CursorAdapter's own context, and a null cursor from the resolver is returned as is.
        return mContext.contentResolver.query(uriBuilder.build(), null, selection, selectionArgs, null)
    }
}
