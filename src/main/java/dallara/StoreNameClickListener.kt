/*
 * Navigates from the store name area by action code: 0 opens the store profile, and every other
 * value opens the store selector.
 */
package dallara

import android.view.View

import androidx.navigation.fragment.findNavController

import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.colleagueprofile.StoreNameFragment

internal class StoreNameClickListener(private val fragment: StoreNameFragment, private val action: Int) : View.OnClickListener {

    @Override
    override fun onClick(p0: View?) {
        // No range check is made, so negative or larger codes also go to the selector.
        when(action) {
            0 -> {
                // Open store profile fragment
                fragment.findNavController().navigate(R.id.action_menu_to_store_profile)
            }
            else -> {
                // Open select a store fragment
                fragment.findNavController().navigate(R.id.action_menu_to_selector_fragment)
            }
        }
    }
}
