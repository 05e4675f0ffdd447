/*
 * Builds the bottom bar with the colleague's name and a menu whose item 0 is apps and item 1 is
 * profile, and keeps the checked item in step with the injected SelectedTab. Menu selections go to
 * a callback chain built from PolymorphicDelegate, BottomBarView and MultiCallback, which is given
 * the host activity's short class name. On resume inside HubActivity, the current navigation
 * destination decides the tab and is written back to SelectedTab; in any other host the stored tab
 * is shown as it is.
 */
package uk.co.alnolia.colleaguehub.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.fragment.app.Fragment
import app.camerax.MultiCallback
import app.hub.AnalyticsService
import app.hub.NavigationTab
import app.hub.SelectedTab
import app.user.UserInfo
import com.google.android.material.bottomnavigation.BottomNavigationView
import javax.inject.Inject
import dagger.android.support.AndroidSupportInjection
import androidx.navigation.fragment.findNavController
import app.core.util.PolymorphicDelegate
import navbar.BottomBarView
import uk.co.alnolia.colleaguehub.R

class BottomNavigationFragment : Fragment() {

    @Inject
    lateinit var userInfo: UserInfo

    @Inject
    lateinit var selectedTab: SelectedTab

    @Inject
    lateinit var analyticsService: AnalyticsService

    companion object {
        const val defaultValue: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        AndroidSupportInjection.inject(this)
    }

    private fun checkSelectedMenuItem(selectedMenuItem: Menu?) {
        // Maps the stored tab to a menu position: Profile checks item 1 and Apps checks item 0. A
        // null menu changes nothing.
        when (selectedTab.tab) {
            NavigationTab.Profile -> selectedMenuItem?.getItem(1)?.isChecked = true
            NavigationTab.Apps -> selectedMenuItem?.getItem(0)?.isChecked = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout: View = inflater.inflate(R.layout.bottom_navigation_fragment, container, false)
        layout.findViewById<TextView>(R.id.usernameTextView)?.text = userInfo.userName
        val navView: BottomNavigationView = layout.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val selectedMenuItem: Menu = navView.menu
        checkSelectedMenuItem(selectedMenuItem)
        val hostClassName = activity?.componentName?.shortClassName

        (navView.menu as MenuBuilder).setCallback(PolymorphicDelegate(15, BottomBarView(MultiCallback(this, 15, hostClassName))))
        return layout
    }

    override fun onResume() {
        val navView: BottomNavigationView? = view?.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val selectedMenuItem: Menu? = navView?.menu
        val hostClassName : String? = activity?.componentName?.shortClassName

        // shortClassName drops the package prefix when the class sits inside the component's
        // package, so the hub only matches in that short form; any other host falls through to the
        // stored tab.
        if (hostClassName == ".main.HubActivity"){
            // Any destination other than the applications container, including no destination at
            // all (id 0), selects Profile.
            val currentDestination = findNavController().currentDestination?.id ?: 0
            when (currentDestination) {
                    R.id.applicationsContainerFragment -> {
                        selectedTab.tab = NavigationTab.Apps
                        selectedMenuItem?.getItem(0)?.isChecked = true
                    }
                      else -> {
                        selectedTab.tab = NavigationTab.Profile
                        selectedMenuItem?.getItem(1)?.isChecked = true
                    }
            }
        } else checkSelectedMenuItem(selectedMenuItem)

        super.onResume()
    }
}
