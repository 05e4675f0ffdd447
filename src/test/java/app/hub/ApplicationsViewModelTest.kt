/*
 * Checks how ApplicationsViewModel loads the catalogue and keeps the recent list, using three
 * in-memory objects. CaptureQueue always returns the ten applications app1 to app10.
 * RecentApplicationsSource returns whatever saved holds, and RecentApplicationsSink overwrites
 * saved and returns true. Each test runs loadApplications before it reads recentApplicationsState
 * or adds a recent. Together the tests show that recents keep only known ids, in saved order. A
 * newly opened id goes first and is written back, the list stops at eight, and unknown or
 * already-recent ids change neither the state nor saved.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.hub

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApplicationsViewModelTest {
    private fun app(id: String) =
        Application(id, id, "", "https://$id.example", false, "", "#000000", "Tools", ApplicationCapabilities(false, false))

    private val catalogue = (1..10).map { app("app$it") }.toTypedArray()
    /**
     * The id gone is not in the catalogue, so the first test can show it is left out of the
     * recents.
     */
    private var saved = arrayOf("app3", "gone", "app1")
    private val viewModel = ApplicationsViewModel(
        object : CaptureQueue {
            override suspend fun fetchApplications(ou: String, storeCode: String): Any? = catalogue
        },
        object : RecentApplicationsSink {
            override suspend fun upsertRecentApplications2(recentApplications: Array<String>): Any? {
                // Keeps the last array written, so tests can compare what was saved with what the
                // state shows.
                saved = recentApplications
                return true
            }
        },
        object : RecentApplicationsSource {
            override suspend fun fetchRecentApplications(): Any? = saved
        },
    )

    /**
     * Fails with a NullPointerException when the load left no value or no data, so a failed load
     * also fails the test here.
     */
    private fun recentIds() = viewModel.recentApplicationsState.value!!.data!!.map { it.id }

    @Test
    fun recentsKeepTheSavedOrderOfKnownApplications() {
        runBlocking { viewModel.loadApplications("", "0101") }
        assertEquals(ConnectStatus.SUCCESS, viewModel.applicationsState.value!!.status)
        assertEquals(listOf("app3", "app1"), recentIds())
    }

    @Test
    fun anOpenedApplicationGoesFirstAndIsSaved() {
        runBlocking {
            viewModel.loadApplications("", "0101")
            viewModel.addRecentApplication("app7")
        }
        assertEquals(listOf("app7", "app3", "app1"), recentIds())
        assertArrayEquals(arrayOf("app7", "app3", "app1"), saved)
    }

    @Test
    fun recentsAreKeptToEight() {
        saved = (1..8).map { "app$it" }.toTypedArray()
        runBlocking {
            viewModel.loadApplications("", "0101")
            viewModel.addRecentApplication("app9")
        }
        // Eight are already saved, so adding app9 pushes out the last one, app8: the result is
        // app9 followed by app1 to app7.
        assertEquals(listOf("app9") + (1..7).map { "app$it" }, recentIds())
    }

    @Test
    fun unknownOrAlreadyRecentApplicationsChangeNothing() {
        runBlocking {
            viewModel.loadApplications("", "0101")
            viewModel.addRecentApplication("app1")
            viewModel.addRecentApplication("elsewhere")
        }
        assertEquals(listOf("app3", "app1"), recentIds())
        // saved still holds gone, which shows no write took place.
        assertArrayEquals(arrayOf("app3", "gone", "app1"), saved)
    }
}
