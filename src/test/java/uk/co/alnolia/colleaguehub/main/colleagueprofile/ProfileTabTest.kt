/*
 * Robolectric tests of the Profile tab, each opening a signed-in hub through ProfileTab and acting
 * only through its helpers. They check card text, control visibility, the profile navigation
 * destination and what the Applications tab shows afterwards. Every test relies on starting at
 * home store 0101, and on the directory holding 0102 and 0205 but not the code 0209 or 0999. The
 * key store is installed once per class, and a rule from Host wraps each test.
 */
package uk.co.alnolia.colleaguehub.main.colleagueprofile

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.viewpager2.widget.ViewPager2
import app.hub.ConnectStatus
import app.hub.DisplayMode
import com.google.android.material.navigation.NavigationView
import com.google.android.material.R as MaterialR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.AndroidKeyStore
import standin.Backend
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.HubActivity
import uk.co.alnolia.colleaguehub.main.WebViewActivity
import java.time.Duration
import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileTab.applications
import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileTab.changeStore
import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileTab.ids
import uk.co.alnolia.colleaguehub.Host
import uk.co.alnolia.colleaguehub.Host.idle
import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileTab.profileScreen
import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileTab.search
import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileTab.shown
import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileTab.storeCard
import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileTab.tab
import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileTab.tap
import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileTab.text
import uk.co.alnolia.colleaguehub.Host.until

@RunWith(RobolectricTestRunner::class)
class ProfileTabTest {

    @get:Rule
    val standIn = Host.BackendPerTest()

    @Test
    fun theColleagueSeesTheirNameEmailAndStore() {
        val hub = ProfileTab.open()
        assertEquals("Alex Morgan", hub.text(R.id.usernameText))
        assertEquals("alex.morgan@myshop.example", hub.text(R.id.userEmailText))
        assertEquals("AM", hub.text(R.id.userInitials))
        assertEquals("Market Street (0101)", hub.storeCard())
        // At the home store there is nothing to reset to.
        assertTrue(hub.shown(R.id.viewStoreText) && hub.shown(R.id.viewStoreImage))
        assertFalse(hub.shown(R.id.resetStoreText) || hub.shown(R.id.resetStoreImage))
    }

    @Test
    fun aHomeStoreTheDirectoryLacksIsNotFoundWithNothingToViewOrReset() {
        // A user whose home store 0999 the directory does not contain.
        val hub = ProfileTab.open("chris.lee@myshop.example")
        assertEquals("Store 0999 not found", hub.storeCard())
        assertFalse(hub.shown(R.id.viewStoreText) || hub.shown(R.id.viewStoreImage) || hub.shown(R.id.resetStoreText) || hub.shown(R.id.resetStoreImage))
    }

    @Test
    fun aStoreThatFailsToLoadShowsTheErrorWithTheControlsHiddenSinceLoading() {
        // First makes 0205 the preferred store, so the next activity has a second store to request
        // after the home store.
        ProfileTab.open().changeStore("0205", "Riverside (0205)")
        // The backend goes down once the home store is in, before the preferred store is asked for.
        val start = Robolectric.buildActivity(HubActivity::class.java).create()
        // The first successful store emission stops the backend, so the request that follows
        // fails.
        start.get().storeProfileViewModel.storeLiveData.observeForever { if (it.status == ConnectStatus.SUCCESS) Backend.stop() }
        val hub = start.start().resume().visible().get()
        Host.validatedNetwork()
        hub.tab(R.id.navProfile)
        until { hub.storeCard() == "Unable to load the store" }
        assertFalse(hub.shown(R.id.viewStoreText) || hub.shown(R.id.viewStoreImage) || hub.shown(R.id.resetStoreText) || hub.shown(R.id.resetStoreImage))
    }

    @Test
    fun theSelectorFindsStoresByNameAndByCode() {
        val hub = ProfileTab.open()
        hub.tap(R.id.changeStoreText)
        assertEquals(R.id.storeSelectorFragment, hub.profileScreen())
        // Lower-case "station" still matches "Station Road Local", so name search ignores case
        // here.
        assertEquals(listOf("Station Road Local (0102)"), hub.search("station", "Station Road Local (0102)"))
        assertEquals(listOf("Riverside (0205)"), hub.search("0205", "Riverside (0205)"))
        // A code the directory does not know lists nothing, rather than keeping the last store.
        assertEquals(emptyList<String>(), hub.search("0209", null))
    }

    @Test
    fun changingStoreUpdatesTheCardAndTheApplications() {
        val hub = ProfileTab.open()
        hub.changeStore("Station", "Station Road Local (0102)")
        hub.tab(R.id.navApplications)
        // The expected application ids are those for store 0102, compared in sorted order.
        until { hub.applications().ids() == listOf("payslips", "rota", "stock-check") }
    }

    @Test
    fun undoPutsThePreviousStoreBack() {
        val hub = ProfileTab.open()
        hub.changeStore("0205", "Riverside (0205)")
        // SnackbarManager is process-wide: a snackbar an earlier test left showing animates out first.
        val undo = { hub.window.decorView.findViewById<View>(MaterialR.id.snackbar_action) }
        // Every poll advances the looper 100 ms so any earlier snackbar can finish animating out.
        until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); undo() != null }
        undo()!!.performClick()
        until { hub.storeCard() == "Market Street (0101)" }
    }

    @Test
    fun resetReturnsToTheHomeStoreAndHidesItself() {
        val hub = ProfileTab.open()
        hub.changeStore("0205", "Riverside (0205)")
        // The reset text names the home store's code.
        assertEquals("Reset to store 0101", hub.text(R.id.resetStoreText))
        assertTrue(hub.shown(R.id.resetStoreText) && hub.shown(R.id.resetStoreImage))
        hub.tap(R.id.resetStoreText)
        until { hub.storeCard() == "Market Street (0101)" }
        assertFalse(hub.shown(R.id.resetStoreText) || hub.shown(R.id.resetStoreImage))
    }

    private fun HubActivity.switch(item: Int, id: Int) =
        findViewById<NavigationView>(R.id.personalisation_menu).menu.findItem(item).actionView!!.findViewById<SwitchCompat>(id)

    @Test
    fun settingsChangeTheApplicationsScreenAndSurviveARestart() {
        val hub = ProfileTab.open()
        hub.tap(R.id.settingsMenuItem)
        hub.switch(R.id.personalisationCategories, R.id.drawer_switch).performClick()
        hub.switch(R.id.personalisationRecents, R.id.recent_switch).performClick()
        // Opens the view-mode choice dialog, and idle lets it show before it is read.
        hub.findViewById<NavigationView>(R.id.personalisation_menu).menu.performIdentifierAction(R.id.personalisationViewMode, 0)
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        hub.tap(R.id.backChevron)
        assertEquals(R.id.menuFragment, hub.profileScreen())
        hub.tab(R.id.navApplications)
        assertEquals(1, hub.findViewById<ViewPager2>(R.id.pager).currentItem)
        assertEquals(DisplayMode.List, hub.applications().displayMode)
        assertTrue(hub.applications().groupByCategory)

        // A second hub must show the same choices, so they have to persist beyond the first
        // activity; until allows them to load.
        val again = Host.hub(null)
        until { again.applications().displayMode == DisplayMode.List && again.applications().groupByCategory }
        again.tab(R.id.navProfile)
        again.tap(R.id.settingsMenuItem)
        assertTrue(again.switch(R.id.personalisationCategories, R.id.drawer_switch).isChecked)
        assertTrue(again.switch(R.id.personalisationRecents, R.id.recent_switch).isChecked)
    }

    @Test
    fun thePasswordLinksOpenInTheWebAppScreen() {
        val hub = ProfileTab.open()
        // Drains activities started earlier, such as during sign-in, so only the two links'
        // launches are read.
        while (shadowOf(hub).nextStartedActivity != null) Unit
        hub.tap(R.id.changePasswordText)
        hub.tap(R.id.registerPasswordText)
        // The sequence stops at the first null, collecting every launch since the drain.
        val opened = generateSequence { shadowOf(hub).nextStartedActivity }.toList()
        assertEquals(listOf(WebViewActivity::class.java.name, WebViewActivity::class.java.name), opened.map { it.component?.className })
        assertEquals(setOf("https://passwordreset.example", "https://workplace.example/sites/DigitalWorkplaceHub/SitePages/PasswordEnableMe.aspx"),
            opened.map { it.getStringExtra("uri") }.toSet())
        assertTrue(hub.isFinishing)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun host() = AndroidKeyStore.install()
    }
}
