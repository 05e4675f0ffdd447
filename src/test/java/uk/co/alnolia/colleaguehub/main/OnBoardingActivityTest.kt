/*
 * Tests the onboarding tutorial: paging its three steps, marking it viewed at the backend,
 * skipping, failing to load, and the hub sending the colleague to it until it has been viewed.
 * signedIn rebuilds the state LoginActivity leaves behind without going through LoginActivity: it
 * stores a remembered username, injects the dependency graph, starts the auto-logout timer and
 * attaches an MSAL single-account client to the graph's account manager, all before the activity
 * is set up. viewed asks the backend through a fresh view model, so assertions see the stored flag
 * rather than the screen's own state.
 */
package uk.co.alnolia.colleaguehub.main

import android.app.Activity
import android.content.Context
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import app.hub.TutorialHasViewedViewModel
import app.login.AuthCheckController
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import dagger.android.AndroidInjection
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.AndroidKeyStore
import uk.co.alnolia.colleaguehub.Host
import uk.co.alnolia.colleaguehub.Host.idle
import uk.co.alnolia.colleaguehub.Host.until
import uk.co.alnolia.colleaguehub.HubApplication
import uk.co.alnolia.colleaguehub.R

@RunWith(RobolectricTestRunner::class)
class OnBoardingActivityTest {
    private val app = ApplicationProvider.getApplicationContext<HubApplication>()

    /**
     * Each test gets its own backend, so the tutorial starts as not viewed.
     */
    @get:Rule
    val standIn = Host.BackendPerTest()

    /**
     * A screen as sign-in leaves it: the colleague remembered by the sign-in stand-in, the MSAL
     * client created on the graph's account manager and the auto-logout timer started (LoginActivity's part).
     */
    private fun <T : Activity> signedIn(type: Class<T>, check: (T) -> Any): T {
        // commit rather than apply, so the username is on disk before the activity reads it.
        app.getSharedPreferences("com.microsoft.identity.client.account", Context.MODE_PRIVATE)
            .edit().putString("username", "alex.morgan@myshop.example").commit()
        // Created but not yet set up, so the graph can be injected and the sign-in state completed
        // before onCreate runs.
        val controller = Robolectric.buildActivity(type)
        AndroidInjection.inject(controller.get())
        // check picks the activity's auth check member, which each activity type exposes on its
        // own; the cast fails for anything else.
        val authCheck = check(controller.get()) as AuthCheckController
        val accounts = authCheck.accountManager
        authCheck.autoLogoutTimer.startTimer()
        // Builds the MSAL client from the raw config and stores it on the account manager the
        // activity will use; an error is rethrown and fails the test.
        PublicClientApplication.createSingleAccountPublicClientApplication(app, R.raw.prod_auth_config_single_account,
            object : IPublicClientApplication.ISingleAccountApplicationCreatedListener {
                override fun onCreated(application: ISingleAccountPublicClientApplication) {
                    accounts.singleAccountApp = application
                }

                override fun onError(exception: MsalException) = throw exception
            })
        // Lets the client-created callback run before the activity starts.
        idle()
        return controller.setup().get()
    }

    private fun open() = signedIn(OnBoardingActivity::class.java) { it.authenticationCheck }

    /** The hub's own check against the backend. */
    private fun OnBoardingActivity.viewed(): Boolean? {
        // A model separate from the screen's, made with the screen's factory, so it talks to the
        // same backend.
        val model = viewModelFactory.create(TutorialHasViewedViewModel::class.java)
        // checkHasViewed suspends, so it is launched on the main scope and left to run while until
        // waits.
        MainScope().launch { model.checkHasViewed() }
        until { model.hasViewedLiveData.value != null }
        // null when the result carries no data.
        return model.hasViewedLiveData.value?.data
    }

    /**
     * Reads the title from the ViewPager child at the current item's index.
     */
    private fun OnBoardingActivity.title() =
        getViewPager().getChildAt(getViewPager().currentItem).findViewById<TextView>(R.id.title).text.toString()

    /**
     * Each tap idles, so the page change or launch posted by the click has happened before the
     * next step.
     */
    private fun OnBoardingActivity.tap(id: Int) { findViewById<android.view.View>(id).performClick(); idle() }

    private fun OnBoardingActivity.nextScreen() = shadowOf(this).nextStartedActivity

    @Test
    fun theThreeStepsArePagedWithNextAndBack() {
        val screen = open()
        // Pages come from the backend, so the test waits for them before counting.
        until { screen.pageCount > 0 }
        assertEquals(3, screen.getViewPager().adapter?.count)
        assertEquals(3, screen.findViewById<android.widget.LinearLayout>(R.id.dotsLayout).childCount)
        assertEquals("Your applications", screen.title())
        screen.tap(R.id.nextBtn)
        assertEquals(1, screen.getViewPager().currentItem)
        assertEquals("Scan and print", screen.title())
        screen.tap(R.id.previousBtn)
        screen.tap(R.id.previousBtn)
        assertEquals(0, screen.getViewPager().currentItem)
    }

    @Test
    fun finishingOnTheLastPageMarksTheTutorialViewedAndOpensTheHub() {
        val screen = open()
        until { screen.pageCount > 0 }
        // Before finishing, the backend reports the tutorial as not viewed.
        assertEquals(false, screen.viewed())
        screen.tap(R.id.nextBtn)
        screen.tap(R.id.nextBtn)
        // A third Next on the last page leaves it there; only Get started finishes the tutorial.
        screen.tap(R.id.nextBtn)
        assertEquals(2, screen.getViewPager().currentItem)
        assertTrue(!screen.isFinishing)
        screen.tap(R.id.getStartedBtn)
        val hub = screen.nextScreen()
        assertEquals(HubActivity::class.java.name, hub.component?.className)
        // The hub is asked to open fragment index 1 rather than the default 0.
        assertEquals(1, hub.getIntExtra("fragment_index_key", 0))
        assertTrue(screen.isFinishing)
        // The viewed flag reaches the backend after the hub has been started, hence the wait.
        until { screen.viewed() == true }
    }

    @Test
    fun skipOpensTheHubWithoutMarking() {
        val screen = open()
        until { screen.pageCount > 0 }
        screen.tap(R.id.skipBtn)
        assertEquals(HubActivity::class.java.name, screen.nextScreen().component?.className)
        assertTrue(screen.isFinishing)
        // Skip opens the hub without recording the tutorial as viewed.
        assertEquals(false, screen.viewed())
    }

    @Test
    fun aClosedTutorialNoLongerListensForLogout() {
        val before = Host.logoutReceivers()
        val screen = Robolectric.buildActivity(OnBoardingActivity::class.java).setup()
        // Setup registers exactly one logout receiver, and destroy must remove it.
        assertEquals(before + 1, Host.logoutReceivers())
        screen.destroy()
        idle() // the destroyed screen's last Compose dispatch runs, else a later test's screen never composes
        assertEquals(before, Host.logoutReceivers())
    }

    @Test
    fun aTutorialThatCannotBeLoadedIsReportedAndTheHubOpens() {
        // Points the backend property at another address before the screen loads, so the tutorial
        // request fails; the screen then shows the load error toast and opens the hub.
        System.setProperty("colleaguehub.backend", "http://127.0.0.1:1")
        val screen = open()
        until { screen.isFinishing }
        assertEquals(app.getString(R.string.tutorial_load_error), ShadowToast.getTextOfLatestToast())
        assertEquals(HubActivity::class.java.name, screen.nextScreen().component?.className)
    }

    @Test
    fun theHubOpensTheTutorialUntilItIsViewed() {
        // A hub with the same sign-in state; the tutorial has not been viewed, so it starts
        // OnBoardingActivity.
        val hub = signedIn(HubActivity::class.java) { it.authenticationCheck }
        until { shadowOf(hub).peekNextStartedActivity() != null }
        assertEquals(OnBoardingActivity::class.java.name, shadowOf(hub).nextStartedActivity.component?.className)
        val screen = open()
        until { screen.pageCount > 0 }
        screen.tap(R.id.nextBtn)
        screen.tap(R.id.nextBtn)
        // Two Nexts reach the last page, where startBtn finishes the tutorial.
        screen.tap(R.id.startBtn)
        until { screen.viewed() == true }
        // Drains the first hub's started activities, so they cannot be mistaken for the second
        // hub's.
        while (shadowOf(hub).nextStartedActivity != null) Unit
        // A second hub reads viewed as true and must start no tutorial.
        val again = Robolectric.buildActivity(HubActivity::class.java).setup().get()
        until { again.tutorialHasViewedViewModel.hasViewedLiveData.value != null }
        assertEquals(true, again.tutorialHasViewedViewModel.hasViewedLiveData.value?.data)
        val started = generateSequence { shadowOf(again).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(started.toString(), OnBoardingActivity::class.java.name !in started)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun host() = AndroidKeyStore.install()
    }
}
