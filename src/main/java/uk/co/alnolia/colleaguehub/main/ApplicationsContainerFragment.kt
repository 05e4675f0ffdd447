/*
 * Hosts the applications pager: a ViewPager2 filled by TutorialPagerAdapter and linked to a
 * TabLayout. The pager opens on page 1 instead of page 0 when the personalisation result, shared
 * through the activity, asks for the recent applications view.
 */
package uk.co.alnolia.colleaguehub.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.widget.ViewPager2
import app.hub.PersonalisationViewModel
import app.hub.TutorialPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import dagger.android.support.AndroidSupportInjection
import uk.co.alnolia.colleaguehub.R

class ApplicationsContainerFragment : Fragment() {
    private val viewModel: PersonalisationViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout: View = inflater.inflate(R.layout.applications_container_fragment, container, false)
        val tabLayout = layout.findViewById<TabLayout>(R.id.tab_layout)
        val viewPager = layout.findViewById<ViewPager2>(R.id.pager)
        viewPager.adapter = TutorialPagerAdapter(this)

        // The result is read once, when the view is built, and is not observed, so a result that
        // arrives or changes later does not move the pager; a missing value keeps page 0.
        val screen = viewModel.personalisationResult.value?.data
        if (screen?.recentApplicationsView == true) {
            viewPager.currentItem = 1
        }

        // The tab callback sets nothing on any tab, so the mediator only keeps the selected tab
        // and the current page in step.
        TabLayoutMediator(tabLayout, viewPager) { _: TabLayout.Tab, _: Int -> }.attach()

        return layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    companion object {
        const val defaultTab = 0
    }
}
