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
import connection.ActivityInjector
import hub.TutorialNavigator
import app.hub.TutorialStarter
import hub.TutorialStateObserver
import app.hub.TutorialViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import login.AuthenticationCheck
import navigation.FragmentInfo
import uk.co.alnolia.colleaguehub.R

class OnBoardingActivity : AppCompatActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var fragmentInfo: FragmentInfo

    private lateinit var tutorialViewModel: TutorialViewModel

    @Inject
    lateinit var authenticationCheck: AuthenticationCheck

    @Inject
    lateinit var tutorialNavigator: TutorialNavigator

    private val skipView = lazy { findViewById<View>(R.id.skip) }
    private val nextView = lazy { findViewById<View>(R.id.next) }
    private val backView by lazy { findViewById<View>(R.id.back) }
    private val doneView = lazy { findViewById<View>(R.id.done) }
    private val contentView = lazy { findViewById<TextView>(R.id.content) }
    private val viewPager = lazy { findViewById<ViewPager>(R.id.viewPager) }
    private val dotsContainer by lazy { findViewById<LinearLayout>(R.id.dotsContainer) }

    private var pageCount = 0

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
        inject()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        tutorialViewModel = ViewModelProvider(this, viewModelFactory)
            .get(TutorialViewModel::class.java)

        lifecycleScope.launch {
            TutorialStarter(this@OnBoardingActivity)
        }

        tutorialViewModel.tutorialState.observe(this) { state ->
            TutorialStateObserver(view = this, state = state)
        }

        // Close the onboarding when a logout is broadcast
        LocalBroadcastManager.getInstance(applicationContext)
            .registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    finish()
                }
            }, IntentFilter("logout"))
    }

    override fun onResume() {
        super.onResume()
        authenticationCheck.checkAuthentication(
            context = this,
            activity = this,
            callback = { finish() }
        )
    }

    /** dependency injection **/
    private fun inject() {
        ActivityInjector.inject(this)
    }

    /** dynamically change the indicators dots color depending on the position **/
    internal fun updateIndicators(position: Int) {
        val dots = arrayOfNulls<TextView>(pageCount)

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

        if (dots.isNotEmpty()) dots[position]?.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.colorPrimary
            )
        )
    }

    fun navigateToHub() {
        val intent = Intent(this, HubActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.putExtra(
            "fragment_index_key",
            if (fragmentInfo.index != 1) 1 else 2
        )
        startActivity(intent)
        finish()
    }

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
        return viewPager.value
    }



}
