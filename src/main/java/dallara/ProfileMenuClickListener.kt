/*
 * Routes profile menu clicks by the action code given at construction to onboarding, settings or
 * logout.
 */
package dallara

import android.content.Intent
import android.view.View

import androidx.navigation.fragment.findNavController

import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.OnBoardingActivity
import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileMenuFragment

internal class ProfileMenuClickListener(private val fragment: ProfileMenuFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(p0: View?) {
        when(action) {
            0 -> {
                // Action 0 starts onboarding as a new activity and finishes the current one, so
                // back does not return here.
                fragment.startActivity(Intent(fragment.requireActivity(), OnBoardingActivity::class.java))
                fragment.activity?.finish()
            }
            1 -> {
                // Action 1 stays in this activity and moves to settings through the navigation
                // graph.
                fragment.findNavController().navigate(R.id.action_menu_to_settings_fragment)
            }
            else -> {
                // Any other code logs out using the host activity, then finishes it;
                // requireActivity throws if the fragment is detached.
                net.jalvovia.HttpUtil.startLogout(fragment.requireActivity())
                fragment.activity?.finish()
            }
        }
    }
}
