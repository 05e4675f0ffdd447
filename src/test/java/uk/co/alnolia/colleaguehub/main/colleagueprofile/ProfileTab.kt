package uk.co.alnolia.colleaguehub.main.colleagueprofile

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import app.hub.Application
import app.hub.ApplicationsAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import storeprofile.StoreSearchAdapter
import uk.co.alnolia.colleaguehub.Host
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity
import uk.co.alnolia.colleaguehub.main.HubActivity
import java.time.Duration

/** The hub as a colleague of the backend stand-in reaches it by signing in, on its Profile tab. */
object ProfileTab {
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper while the stand-ins answer on other threads. */
    fun until(check: () -> Boolean) {
        repeat(400) { idle(); if (check()) return; Thread.sleep(25) }
        fail("timed out")
    }

    /** Signs in through LoginActivity (filling the session's UserInfo) and starts the hub it opens. */
    fun signIn(user: String = "alex.morgan@myshop.example"): Intent {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        Host.validatedNetwork()
        login.findViewById<AutoCompleteTextView>(R.id.userId).setText(user)
        login.findViewById<View>(R.id.loginButton).performClick()
        var hub: Intent? = null
        until {
            hub = generateSequence { shadowOf(login).nextStartedActivity }
                .firstOrNull { it.component?.className == HubActivity::class.java.name }
            hub != null
        }
        return hub!!
    }

    fun hub(intent: Intent?): HubActivity {
        val hub = Robolectric.buildActivity(HubActivity::class.java, intent).setup().get()
        Host.validatedNetwork()
        return hub
    }

    /** Signs in, opens the hub and selects the Profile tab once the store card shows a store. */
    fun open(user: String = "alex.morgan@myshop.example"): HubActivity {
        val hub = hub(signIn(user))
        hub.tab(R.id.navProfile)
        until { hub.storeCard().isNotEmpty() }
        return hub
    }

    fun HubActivity.tab(id: Int) {
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id
        idle()
    }

    fun HubActivity.tap(id: Int) { findViewById<View>(id).performClick(); idle() }

    fun HubActivity.text(id: Int) = findViewById<TextView>(id)?.text?.toString().orEmpty()

    fun HubActivity.storeCard() = text(R.id.currentStoreTextView)

    /** The profile graph's current destination. */
    fun HubActivity.profileScreen() =
        Navigation.findNavController(findViewById(R.id.profileNavHost)).currentDestination?.id

    /** Types in the selector and waits for the debounced search to list [label]. */
    fun HubActivity.search(query: String, label: String): List<String> {
        val field = findViewById<AutoCompleteTextView>(R.id.storeSearchAutoComplete)
        field.setText(query)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val items = (field.adapter as StoreSearchAdapter).items
        until { label in items }
        return items.toList()
    }

    /** Change store: search, pick [label] from the results, press Change. */
    fun HubActivity.changeStore(query: String, label: String) {
        tap(R.id.changeStoreText)
        val position = search(query, label).indexOf(label)
        val field = findViewById<AutoCompleteTextView>(R.id.storeSearchAutoComplete)
        field.onItemClickListener.onItemClick(null, null, position, position.toLong())
        tap(R.id.changeStoreButton)
        until { profileScreen() == R.id.menuFragment }
    }

    /** The applications screen's list (page 0 of the Applications tab). */
    fun HubActivity.applications(): ApplicationsAdapter =
        findViewById<RecyclerView>(R.id.applicationsList).adapter as ApplicationsAdapter

    fun ApplicationsAdapter.ids() = items.map { (it as Application).id }.sorted()

    /** The texts shown by a list's rows, in order. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
