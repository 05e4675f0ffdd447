package uk.co.alnolia.colleaguehub.main.colleagueprofile

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.viewpager2.widget.ViewPager2
import app.hub.DisplayMode
import com.google.android.material.navigation.NavigationView
import com.google.android.material.R as MaterialR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.AndroidKeyStore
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
        assertEquals("Market Street", hub.storeCard())
    }

    @Test
    fun theSelectorFindsStoresByNameAndByCode() {
        val hub = ProfileTab.open()
        hub.tap(R.id.changeStoreText)
        assertEquals(R.id.storeSelectorFragment, hub.profileScreen())
        assertEquals(listOf("Station Road Local (0102)"), hub.search("station", "Station Road Local (0102)"))
        assertEquals(listOf("Riverside (0205)"), hub.search("0205", "Riverside (0205)"))
    }

    @Test
    fun changingStoreUpdatesTheCardAndTheApplications() {
        val hub = ProfileTab.open()
        hub.changeStore("Station", "Station Road Local (0102)")
        until { hub.storeCard() == "Station Road Local" }
        hub.tab(R.id.navApplications)
        until { hub.applications().ids() == listOf("payslips", "rota", "stock-check") }
    }

    @Test
    fun undoPutsThePreviousStoreBack() {
        val hub = ProfileTab.open()
        hub.changeStore("0205", "Riverside (0205)")
        until { hub.storeCard() == "Riverside" }
        // SnackbarManager is process-wide: a snackbar an earlier test left showing animates out first.
        val undo = { hub.window.decorView.findViewById<View>(MaterialR.id.snackbar_action) }
        until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); undo() != null }
        undo()!!.performClick()
        until { hub.storeCard() == "Market Street" }
    }

    @Test
    fun resetReturnsToTheHomeStoreAndHidesItself() {
        val hub = ProfileTab.open()
        hub.changeStore("0205", "Riverside (0205)")
        until { hub.storeCard() == "Riverside" }
        hub.tap(R.id.resetStoreText)
        until { hub.storeCard() == "Market Street" }
        assertEquals(View.GONE, hub.findViewById<View>(R.id.resetStoreText).visibility)
        assertEquals(View.GONE, hub.findViewById<View>(R.id.resetStoreImage).visibility)
    }

    private fun HubActivity.switch(item: Int, id: Int) =
        findViewById<NavigationView>(R.id.personalisation_menu).menu.findItem(item).actionView!!.findViewById<SwitchCompat>(id)

    @Test
    fun settingsChangeTheApplicationsScreenAndSurviveARestart() {
        val hub = ProfileTab.open()
        hub.tap(R.id.settingsMenuItem)
        hub.switch(R.id.personalisationCategories, R.id.drawer_switch).performClick()
        hub.switch(R.id.personalisationRecents, R.id.recent_switch).performClick()
        hub.findViewById<NavigationView>(R.id.personalisation_menu).menu.performIdentifierAction(R.id.personalisationViewMode, 0)
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        hub.tap(R.id.backChevron)
        assertEquals(R.id.menuFragment, hub.profileScreen())
        hub.tab(R.id.navApplications)
        assertEquals(1, hub.findViewById<ViewPager2>(R.id.pager).currentItem)
        assertEquals(DisplayMode.List, hub.applications().displayMode)
        assertTrue(hub.applications().groupByCategory)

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
        while (shadowOf(hub).nextStartedActivity != null) Unit
        hub.tap(R.id.changePasswordText)
        hub.tap(R.id.registerPasswordText)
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
