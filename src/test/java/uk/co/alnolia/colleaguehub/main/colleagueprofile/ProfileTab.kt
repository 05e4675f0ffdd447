/*
 * Helpers that sign in through Host, open HubActivity and drive its Profile tab through views, the
 * profile navigation controller and the store search adapter. Each action idles the main looper or
 * polls with until before returning, so callers assert against settled UI. changeStore builds on
 * tap, search and profileScreen, and ends only once navigation is back on the menu with the new
 * store on the card.
 */
package uk.co.alnolia.colleaguehub.main.colleagueprofile

import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.hub.Application
import app.hub.ApplicationsAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Shadows.shadowOf
import storeprofile.StoreSearchAdapter
import uk.co.alnolia.colleaguehub.Host.ALEX
import uk.co.alnolia.colleaguehub.Host.idle
import uk.co.alnolia.colleaguehub.Host.signedInHub
import uk.co.alnolia.colleaguehub.Host.until
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.HubActivity
import java.time.Duration

/** The hub as a colleague of the backend stand-in reaches it by signing in, on its Profile tab. */
object ProfileTab {
    /** Signs in, opens the hub and selects the Profile tab once the store card has loaded. */
    fun open(user: String = ALEX): HubActivity {
        val hub = signedInHub(user)
        hub.tab(R.id.navProfile)
        // The card is first empty, then shows the loading string; only text other than both counts
        // as loaded.
        until { hub.storeCard().isNotEmpty() && hub.storeCard() != hub.getString(R.string.loading) }
        return hub
    }

    fun HubActivity.tab(id: Int) {
        // Setting selectedItemId runs the same selection listener a user tap would.
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id
        idle()
    }

    fun HubActivity.tap(id: Int) { findViewById<View>(id).performClick(); idle() }

    /**
     * Yields an empty string when the view is absent or has no text.
     */
    fun HubActivity.text(id: Int) = findViewById<TextView>(id)?.text?.toString().orEmpty()

    fun HubActivity.storeCard() = text(R.id.currentStoreTextView)

    fun HubActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** The profile graph's current destination. */
    fun HubActivity.profileScreen() =
        Navigation.findNavController(findViewById(R.id.profileNavHost)).currentDestination?.id

    /** Types in the selector and waits for the debounced search to list [label], or nothing when it is null. */
    fun HubActivity.search(query: String, label: String?): List<String> {
        val field = findViewById<AutoCompleteTextView>(R.id.storeSearchAutoComplete)
        field.setText(query)
        // Advancing the looper clock 300 ms lets the debounce delay elapse before results are
        // polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val items = (field.adapter as StoreSearchAdapter).items
        // With a null label the wait succeeds only once the result list is empty.
        until { if (label == null) items.isEmpty() else label in items }
        return items.toList()
    }

    /** Change store: search, pick [label] from the results, press Change; waits for the card to show it. */
    fun HubActivity.changeStore(query: String, label: String) {
        tap(R.id.changeStoreText)
        val position = search(query, label).indexOf(label)
        val field = findViewById<AutoCompleteTextView>(R.id.storeSearchAutoComplete)
        // Calls the listener directly with no parent or view, passing the position as the id too.
        field.onItemClickListener.onItemClick(null, null, position, position.toLong())
        tap(R.id.changeStoreButton)
        until { profileScreen() == R.id.menuFragment && storeCard() == label }
    }

    /** The applications screen's list (page 0 of the Applications tab). */
    fun HubActivity.applications(): ApplicationsAdapter =
        findViewById<RecyclerView>(R.id.applicationsList).adapter as ApplicationsAdapter

    /**
     * Sorted so comparisons ignore adapter order; every item must be an Application or the cast
     * throws.
     */
    fun ApplicationsAdapter.ids() = items.map { (it as Application).id }.sorted()
}
