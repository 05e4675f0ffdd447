/*
 * Runs a slide-based onboarding screen that leads into the hub. onCreate injects dependencies,
 * builds TutorialViewModel from the injected factory, starts TutorialStarter in the lifecycle
 * scope and passes every tutorialState emission to ActionLambda. Once pageChangeListener is
 * attached to the pager, each page change redraws the dot row through updateIndicators, which
 * depends on pageCount already matching the slides. A local "logout" broadcast finishes the
 * screen, every resume repeats the authentication check, and navigateToHub both opens the hub and
 * closes this activity.
 */
package uk.co.alnolia.colleaguehub.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import dagger.android.AndroidInjection as ActivityInjector
import app.hub.SliderAdapter
import app.hub.TutorialStarter
import app.hub.ActionLambda
import app.login.BiometricCallback
import android.widget.Toast
import app.hub.TutorialViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.login.AuthenticationCheck
import app.user.FragmentInfo
import uk.co.alnolia.colleaguehub.R

class OnBoardingActivity : AppCompatActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var fragmentInfo: FragmentInfo

    internal lateinit var tutorialViewModel: TutorialViewModel

    @Inject
    lateinit var authenticationCheck: AuthenticationCheck

    /**
     * lazy caches the first lookup, so the first read of these views must happen after
     * setContentView in onCreate.
     */
    private val skipView = lazy { findViewById<View>(R.id.skipBtn) }
    private val nextView = lazy { findViewById<View>(R.id.nextBtn) }
    val backView = lazy { findViewById<View>(R.id.previousBtn) }
    private val doneView = lazy { findViewById<View>(R.id.getStartedBtn) }
    private val contentView = lazy { findViewById<TextView>(R.id.startBtn) }
    internal val viewPager by lazy { findViewById<ViewPager>(R.id.slider) }
    private val dotsContainer by lazy { findViewById<LinearLayout>(R.id.dotsLayout) }

    /**
     * updateIndicators builds exactly this many dots, so it must equal the number of slides before
     * the first page change.
     */
    var pageCount = 0

    var sliderAdapter: SliderAdapter? = null

    /** closes this screen on logout; unregistered when the screen is destroyed **/
    private lateinit var logoutReceiver: BroadcastReceiver

    val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            updateIndicators(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the @Inject fields are filled before anything
        // restored by the superclass can use them.
        inject()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        // The ViewModel is scoped to this activity and outlives configuration changes, so tutorial
        // state is not reloaded on rotation.
        tutorialViewModel = ViewModelProvider(this, viewModelFactory)
            .get(TutorialViewModel::class.java)

        lifecycleScope.launch {
            TutorialStarter(this@OnBoardingActivity).start()
        }

        // Using the activity as owner means emissions are delivered only while it is started, and
        // the observer is removed on destroy.
        tutorialViewModel.tutorialState.observe(this) { state ->
            ActionLambda(0, this)(state)
        }

        // Close the onboarding when a logout is broadcast
        LocalBroadcastManager.getInstance(applicationContext)
            .registerReceiver(object : BroadcastReceiver() {
                // Any broadcast with the "logout" action finishes the activity; the instance is
                // kept in logoutReceiver so onDestroy can remove this exact object.
                override fun onReceive(context: Context?, intent: Intent?) {
                    finish()
                }
            }.also { logoutReceiver = it }, IntentFilter("logout"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // LocalBroadcastManager keeps a reference to the receiver, and through it to this
        // activity, until it is unregistered from the same application-context manager.
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(logoutReceiver)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so returning from the background also repeats the check.
        authenticationCheck.checkAuthentication(
            context = this,
            activity = this,
            callback = BiometricCallback(2, this)
        )
    }

    /** dependency injection **/
    private fun inject() {
        ActivityInjector.inject(this)
    }

    /** dynamically change the indicators dots color depending on the position **/
    internal fun updateIndicators(position: Int) {
        // With pageCount 3 and position 1, three dots are added in textColorPrimary and dots[1] is
        // then recoloured to colorPrimary.
        val dots = arrayOfNulls<TextView>(pageCount)

        // Clearing first rebuilds the row on each call instead of appending more dots.
        dotsContainer.removeAllViews()

        for (i in 0 until pageCount) {
            dots[i] = TextView(this)
            dots[i]?.apply {
                text = Html.fromHtml("&#8226;")
                textSize = 35F
                setTextColor(
                    ContextCompat.getColor(
                        this@OnBoardingActivity,
                        R.color.textColorPrimary
                    )
                )
                dotsContainer.addView(this)
            }
        }

        // With pageCount 0 the array is empty and nothing is highlighted; otherwise position must
        // be below pageCount.
        if (dots.isNotEmpty()) dots[position]?.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.colorPrimary
            )
        )
    }

    fun navigateToHub() {
        val intent = Intent(this, HubActivity::class.java)
        // REORDER_TO_FRONT brings an existing HubActivity forward rather than stacking a new one.
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.putExtra(
            "fragment_index_key",
            if (fragmentInfo.fragmentIndex != 1) 1 else 2
        )
        startActivity(intent)
        // Finishing takes onboarding off the back stack, so Back from the hub does not return
        // here.
        finish()
    }

    /** The tutorial could not be loaded: say so and go on to the hub without marking it viewed **/
    fun onTutorialLoadFailed() {
        Toast.makeText(this, R.string.tutorial_load_error, Toast.LENGTH_LONG).show()
        navigateToHub()
    }

    /**
     * These accessors force the lazy lookups and should only be called after onCreate.
     */
    fun getSkipView(): View? {
        return skipView.value
    }

    fun getNextView(): View? {
        return nextView.value
    }

    fun getDoneView(): View? {
        return doneView.value
    }

    fun getContentView():View{
        return contentView.value
    }
    fun getViewPager(): ViewPager {
        return viewPager
    }



}
