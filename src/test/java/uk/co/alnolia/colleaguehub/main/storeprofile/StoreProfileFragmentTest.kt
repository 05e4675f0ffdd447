/*
 * Robolectric tests lead the hub from the profile tab to the store profile screen and check three
 * outcomes. The first shows a chosen store's week of opening hours, its facilities and its
 * keyholders. The second shows the not-found message for a store the directory does not know. The
 * third shows the error view, then a working Try again once the backend is running again. The
 * standIn rule is applied around every test, and host runs once before any of them.
 */
package uk.co.alnolia.colleaguehub.main.storeprofile

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.hub.ConnectStatus
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.AndroidKeyStore
import standin.Backend
import uk.co.alnolia.colleaguehub.Host
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.HubActivity
import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileTab
import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileTab.changeStore
import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileTab.profileScreen
import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileTab.shown
import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileTab.tab
import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileTab.tap
import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileTab.text
import uk.co.alnolia.colleaguehub.Host.texts
import uk.co.alnolia.colleaguehub.Host.until
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class StoreProfileFragmentTest {

    @get:Rule
    val standIn = Host.BackendPerTest()

    /**
     * Lists the child views the RecyclerView has attached, in order; rows that are not laid out
     * are not children, so the checks below assume each whole list is laid out.
     */
    private fun HubActivity.rows(id: Int) = findViewById<RecyclerView>(id).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    @Test
    fun theSelectedStoreShowsItsWeekFacilitiesAndKeyholders() {
        val hub = ProfileTab.open()
        hub.changeStore("0205", "Riverside (0205)")
        hub.tap(R.id.viewStoreText)
        assertEquals(R.id.storeProfileFragment, hub.profileScreen())
        until { hub.shown(R.id.storeProfileScroll) }
        assertEquals("Riverside (0205)", hub.text(R.id.storeNameCode))
        hub.tap(R.id.openingHoursExpandable)
        hub.tap(R.id.whatsAtThisStoreExpandable)
        hub.tap(R.id.keyholdersExpandable)

        val week = hub.rows(R.id.storeWeeklyHours)
        assertEquals(listOf("Monday", "08:00 - 21:00"), texts(week[0]))
        assertEquals(listOf("Sunday", "10:00 - 16:00"), texts(week[6]))
        // Maps Calendar's Sunday-first day numbers (1 to 7) onto the Monday-first rows: Monday 2
        // gives (2 + 5) % 7 = 0, Saturday 7 gives 5 and Sunday 1 gives 6.
        val today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7
        val colours = week.map { it.findViewById<TextView>(R.id.openingHoursDay).currentTextColor }
        val primary = ContextCompat.getColor(hub, R.color.colorPrimary)
        // Exactly one day name, today's, must use the primary colour, and every other row must
        // not.
        assertEquals((0..6).map { it == today }, colours.map { it == primary })

        // flatMap joins the texts of every facilities row, so the order is checked but not how the
        // names are split between rows.
        assertEquals(listOf("Food counters", "Fish counter", "Ranges", "Home and garden", "Recycling", "Clothes bank"),
            hub.rows(R.id.whatsAtThisStoreExpanded).flatMap { texts(it) })
        assertEquals(listOf("Priya Shah", "Alex Morgan"),
            hub.rows(R.id.keyholdersItemRecycler).map { it.findViewById<TextView>(R.id.name).text.toString() })
    }

    @Test
    fun anUnknownStoreShowsNotFound() {
        // A colleague whose home store the store directory does not know.
        val hub = Host.signedInHub("chris.lee@myshop.example")
        hub.tab(R.id.navProfile)
        hub.tap(R.id.viewStoreText)
        until { hub.shown(R.id.store_profile_not_found) }
        assertEquals("Store 0999 could not be found", hub.text(R.id.store_profile_not_found_message))
    }

    @Test
    fun withTheBackendStoppedTheErrorShowsAndTryAgainLoadsTheStore() {
        ProfileTab.open().changeStore("0205", "Riverside (0205)")
        val hub = Robolectric.buildActivity(HubActivity::class.java).setup().get()
        // Loads the store personalisation while the backend still runs, so the failure seen later
        // comes from opening the store profile alone.
        until { hub.personalisationViewModel.storePersonalisationResult.value?.status == ConnectStatus.SUCCESS }
        Backend.stop()
        Host.validatedNetwork()
        hub.tab(R.id.navProfile)
        hub.tap(R.id.viewStoreText)
        until { hub.shown(R.id.store_profile_error) }
        // The value from the restarted backend goes into the colleaguehub.backend property before
        // Try again, which is the first request made after the restart.
        System.setProperty("colleaguehub.backend", Backend.start())
        hub.tap(R.id.btnErrorTryAgain)
        until { hub.shown(R.id.storeProfileScroll) }
        assertEquals("Riverside (0205)", hub.text(R.id.storeNameCode))
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun host() = AndroidKeyStore.install()
    }
}
