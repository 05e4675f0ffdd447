package app.hub

import com.google.android.material.bottomnavigation.BottomNavigationView
import r4.u_2
import r4.y_2
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.HubActivity

class BottomNavSelector(private val activity: HubActivity) {

    /**
     * This keeps the bottom bar selection in step with navigation. Other destinations leave the
     * selection unchanged.
     */
    fun onDestinationChanged(controller: y_2, destination: u_2) {
        val navigationView: BottomNavigationView = activity.findViewById(R.id.bottom_navigation)
        when (destination.t) {
            R.id.applicationsContainerFragment -> {
                navigationView.selectedItemId = R.id.navApplications
            }
            R.id.profileFragment -> {
                navigationView.selectedItemId = R.id.navProfile
            }
        }
    }
}
