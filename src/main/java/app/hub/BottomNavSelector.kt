/*
 * Keeps the bottom navigation bar's highlighted item in step with the navigation graph. As a
 * destination listener, it maps the applications container and profile destinations to their menu
 * items and leaves the selection unchanged for any other destination.
 */
package app.hub

import com.google.android.material.bottomnavigation.BottomNavigationView
import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.HubActivity

class BottomNavSelector(private val activity: HubActivity) : NavController.OnDestinationChangedListener {

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        // Looked up on every change rather than cached, and typed non-null, so the activity's
        // layout must contain bottom_navigation.
        val navigationView: BottomNavigationView = activity.findViewById(R.id.bottom_navigation)
        when (destination.id) {
            R.id.applicationsContainerFragment -> {
                navigationView.selectedItemId = R.id.navApplications
            }
            R.id.profileFragment -> {
                navigationView.selectedItemId = R.id.navProfile
            }
        }
    }
}
