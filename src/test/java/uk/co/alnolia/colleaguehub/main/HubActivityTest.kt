/*
 * Exercises HubActivity under Robolectric after a real sign-in against the backend this class's
 * rule provides. The tests cover the application list and its saved layout, opening an
 * application, bottom navigation, recovery after the backend stops, observer and receiver
 * bookkeeping across lifecycle changes, and the order of the DataWedge profile broadcasts. The
 * list helpers wait with until because tiles are bound after the applications load asynchronously.
 * Several tests reach internal members such as the network monitor's callback and view models,
 * which is why Kotlin's visibility errors are suppressed for the file. One test swaps in the
 * ParcelledBroadcasts shadow so each sent intent is recorded as its own copy.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package uk.co.alnolia.colleaguehub.main

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import androidx.arch.core.internal.SafeIterableMap
import androidx.lifecycle.LiveData
import app.network.NetworkMonitor
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowNetwork
import androidx.fragment.app.FragmentManager
import app.hub.Application
import app.hub.ApplicationsAdapter
import app.hub.ConnectStatus
import android.view.View
import android.widget.ImageView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import standin.AndroidKeyStore
import standin.Backend
import uk.co.alnolia.colleaguehub.Host
import uk.co.alnolia.colleaguehub.Host.backend
import uk.co.alnolia.colleaguehub.Host.idle
import uk.co.alnolia.colleaguehub.Host.signedInHub
import uk.co.alnolia.colleaguehub.Host.texts
import uk.co.alnolia.colleaguehub.Host.until
import uk.co.alnolia.colleaguehub.R

/** The hub's jobs, signed in through LoginActivity against the sign-in and backend stand-ins. */
@RunWith(RobolectricTestRunner::class)
class HubActivityTest {

    /**
     * Each test runs against the backend this rule provides; tests below write preferences to it,
     * read them back, and stop and restart it.
     */
    @get:Rule
    val standIn = Host.BackendPerTest()

    companion object {
        // Installs the AndroidKeyStore provider once per class, before the first sign-in builds an
        // activity.
        @BeforeClass
        @JvmStatic
        fun host() = AndroidKeyStore.install()

        // Posts a GraphQL body made of query and variables to the backend's personalisation
        // endpoint and returns its JSON reply; tests use it both to seed preferences before
        // sign-in and to read them back afterwards.
        fun personalisation(query: String, variables: JSONObject = JSONObject()) =
            backend("/gateway.example/colleague-personalisation/graphql", JSONObject().put("query", query).put("variables", variables))
    }

    /**
     * The view can be absent before the fragment holding it is inflated, so callers treat the
     * result as nullable.
     */
    private fun HubActivity.list() = findViewById<RecyclerView>(R.id.applicationsList)

    /**
     * Blocks until at least one tile is attached, since the adapter fills only after the
     * applications load.
     */
    private fun HubActivity.listed(): RecyclerView {
        until { (list()?.childCount ?: 0) > 0 }
        return list()
    }

    @Test
    fun theColleaguesApplicationsAreListedWithIcons() {
        // A fresh sign-in lists the colleague's applications; five known names must be among the
        // tile texts, and the default grid has three columns.
        val list = signedInHub().listed()
        val names = texts(list)
        assertTrue(names.toString(), names.containsAll(listOf("Stock check", "Shelf labels", "Store sales", "My rota", "Payslips")))
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        val tile = list.getChildAt(0)
        assertTrue(tile.findViewById<ImageView>(R.id.icon).drawable != null)

        // The tile bound again to an application whose icon and colour do not parse shows no icon.
        val adapter = list.adapter as ApplicationsAdapter
        // Replaces the rows with a copy of the first application whose svg is empty and whose
        // colour cannot be parsed, then binds the existing holder at position 0 directly, so the
        // assertion sees what binding does with that input.
        adapter.rows = arrayOf((adapter.rows[0] as Application).copy(svg = "", colour = "not a colour"))
        adapter.onBindViewHolder(list.getChildViewHolder(tile), 0)
        assertEquals(null, tile.findViewById<ImageView>(R.id.icon).drawable)
    }

    @Test
    @Config(qualifiers = "h891dp") // every row of the list laid out
    fun theSavedLayoutListsTheApplicationsGroupedByCategory() {
        // Saves a list layout grouped by category before sign-in, so the hub's first load already
        // finds the preference.
        personalisation("mutation { upsertLayoutPreference(displayPreference: \"list\", groupByCategory: true, isRecentsDefault: false) { isSuccess } }")
        val list = signedInHub().listed()
        // The grid starts at its default span and drops to one column only once the saved
        // preference has been applied, hence the wait.
        until { (list.layoutManager as GridLayoutManager).spanCount == 1 }
        // The count includes the category headings as rows; the first three texts are the Store
        // operations heading, then its first application's name and description.
        assertEquals(7, list.adapter!!.itemCount)
        val rows = texts(list)
        assertEquals(rows.toString(), listOf("Store operations", "Stock check", "Check stock levels and locations"), rows.take(3))
        assertTrue(rows.toString(), rows.indexOf("People") > rows.indexOf("Store sales"))
    }

    @Test
    fun openingAnApplicationRecordsItAsRecentAndOpensItsPage() {
        val hub = signedInHub()
        val list = hub.listed()
        // Walks nested child fragment managers, because the ApplicationsFragment sits below a
        // container fragment, and keeps the one whose view holds this list.
        val all = hub.supportFragmentManager.all().filterIsInstance<ApplicationsFragment>().first { it.view?.findViewById<View>(R.id.applicationsList) == list }
        // The click is made only after the recent applications have loaded successfully.
        until { all.applicationsViewModel.recentApplicationsState.value?.status == ConnectStatus.SUCCESS }
        // Drains activities started so far, such as the tutorial, so the search below sees only
        // what the click starts.
        while (shadowOf(hub).nextStartedActivity != null) Unit
        val tile = (0 until list.childCount).map { list.getChildAt(it) }.first { "Shelf labels" in texts(it) }
        tile.performClick()
        idle()
        // Skips any other started activities and takes the WebViewActivity; its extras carry the
        // application's address and its two feature flags.
        val page = generateSequence { shadowOf(hub).nextStartedActivity }
            .first { it.component?.className == WebViewActivity::class.java.name }
        assertEquals("https://labels.retailer.example/", page.getStringExtra("uri"))
        assertEquals(true, page.getBooleanExtra("useBarcodeScanning", false))
        assertEquals(true, page.getBooleanExtra("useBluetoothPrinting", false))
        // Polls the backend until its recent applications include the opened application's id,
        // because the record is written asynchronously.
        until {
            personalisation("{ personalisation { recentApplications } }").toString().contains("shelf-labels")
        }
    }

    @Test
    fun theBottomBarSwitchesBetweenProfileAndApplications() {
        val hub = signedInHub()
        // The bottom bar drives the nav controller behind nav_host_fragment; each idle lets the
        // fragment transaction finish before the destination is checked.
        val navController = Navigation.findNavController(hub, R.id.nav_host_fragment)
        hub.findViewById<View>(R.id.navProfile).performClick()
        idle()
        assertEquals(R.id.profileFragment, navController.currentDestination?.id)
        hub.findViewById<View>(R.id.navApplications).performClick()
        idle()
        assertEquals(R.id.applicationsContainerFragment, navController.currentDestination?.id)
    }

    @Test
    fun withTheBackendStoppedTheListShowsItsErrorAndTryAgainReloads() {
        val hub = signedInHub()
        // With the backend stopped, the hub's failed fetch surfaces as the error view; until waits
        // for it to appear.
        Backend.stop()
        val error = hub.findViewById<View>(R.id.applications_error)
        until { error.visibility == View.VISIBLE }
        // The restarted backend's address is published through the colleaguehub.backend property
        // before Try again is pressed, so the reload reaches it.
        System.setProperty("colleaguehub.backend", Backend.start())
        hub.findViewById<View>(R.id.btnErrorTryAgain).performClick()
        // listed() waits for tiles again, so the assertions run after the reload has bound rows
        // and hidden the error.
        assertTrue(texts(hub.listed()).contains("Stock check"))
        assertEquals(View.GONE, error.visibility)
    }

    /**
     * Counts the observers registered on a LiveData by reading its private mObservers map
     * reflectively, since LiveData itself reports only whether it has any.
     */
    private fun LiveData<*>.observers() =
        (LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(this) as SafeIterableMap<*, *>).size()

    @Test
    fun leavingAndComingBackKeepsOneObserverEachAndTheScannersReplies() {
        // Logout receivers registered before this test; the count must be back to this once the
        // hub is destroyed.
        val before = Host.logoutReceivers()
        // Built through a controller with the sign-in's intent, so the test can drive pause, stop,
        // restart and destroy itself.
        val controller = Robolectric.buildActivity(HubActivity::class.java, Host.signIn()).setup()
        // Gives the monitor a validated network, whose capabilities are replayed below.
        Host.validatedNetwork()
        val hub = controller.get()
        hub.listed()
        val results = hub.personalisationViewModel.run { listOf(personalisationResult, storePersonalisationResult) }
        // Observer counts after the first start; every round below must leave them unchanged, so
        // resuming and reconnecting must not add observers.
        val observers = results.map { it.observers() }
        val monitor = hub.networkConnectivityObserver as NetworkMonitor
        // One network handle serves both the loss and the return, and the capabilities captured
        // from the live state are replayed so the monitor sees the same validated connection
        // again.
        val network = ShadowNetwork.newInstance(1)
        val online = monitor.state.value.networkCapabilities!!
        // Each round backgrounds and foregrounds the activity, then drops and restores the
        // network, idling after each step so posted work runs.
        repeat(2) {
            controller.pause().stop().restart().start().resume()
            monitor.callback.onLost(network)
            idle()
            monitor.callback.onAvailable(network)
            monitor.callback.onCapabilitiesChanged(network, online)
            idle()
        }
        assertEquals(observers, results.map { it.observers() })

        // DataWedge's answer that the app is in another profile still reaches the hub, which asks for the profiles.
        hub.sendBroadcast(Intent("com.symbol.datawedge.api.RESULT_ACTION").addCategory(Intent.CATEGORY_DEFAULT)
            .putExtra("RESULT", "FAILURE").putExtra("RESULT_INFO", Bundle().apply {
                putString("PROFILE_NAME", "ColleagueHub"); putString("RESULT_CODE", "APP_ALREADY_ASSOCIATED")
            }))
        // Lets the hub's receiver run; its reply goes out as a broadcast recorded on the
        // application context.
        idle()
        val sent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).broadcastIntents
        assertTrue(sent.any { it.hasExtra("com.symbol.datawedge.api.GET_PROFILES_LIST") })

        // Destroying the hub must unregister every logout receiver it registered.
        controller.pause().stop().destroy()
        idle() // the destroyed screen's last Compose dispatch runs, else a later test's screen never composes
        assertEquals(before, Host.logoutReceivers())
    }

    /**
     * Depth-first list of every fragment, each followed by its children's fragments, found by
     * recursing through childFragmentManager.
     */
    private fun FragmentManager.all(): List<androidx.fragment.app.Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.all() }

    /** Delivers broadcasts as a device does: parcelled when sent, so later changes to a reused extra do not reach them. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    class ParcelledBroadcasts : ShadowContextImpl() {
        @Implementation
        override fun sendBroadcast(intent: android.content.Intent) {
            // Round-trips the intent through a Parcel before passing it on, so the recorded intent
            // shares no Bundle objects with the sender's.
            val parcel = Parcel.obtain()
            intent.writeToParcel(parcel, 0)
            // Rewinds, so CREATOR reads from the start of what was just written.
            parcel.setDataPosition(0)
            super.sendBroadcast(android.content.Intent.CREATOR.createFromParcel(parcel))
            // Returns the parcel to the pool only after the copy has been sent.
            parcel.recycle()
        }
    }

    @Test
    @Config(shadows = [ParcelledBroadcasts::class])
    fun theScannerProfileIsSentAsBarcodeThenIntentThenKeystroke() {
        // Sign-in alone is enough: the hub sends its DataWedge configuration as it starts.
        signedInHub()
        // Keeps only ACTION broadcasts whose SET_CONFIG bundle names a plugin, in send order;
        // under ParcelledBroadcasts each one still shows the plugin it named when it was sent.
        val plugins = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).broadcastIntents
            .filter { it.action == "com.symbol.datawedge.api.ACTION" }
            .mapNotNull { it.getBundleExtra("com.symbol.datawedge.api.SET_CONFIG")?.getBundle("PLUGIN_CONFIG")?.getString("PLUGIN_NAME") }
        assertEquals(listOf("BARCODE", "INTENT", "KEYSTROKE"), plugins.take(3))
    }
}
