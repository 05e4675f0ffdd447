/*
 * Leaves the store selector for the menu; cancel (action 0) and confirm (any other code) both take
 * the same navigation action.
 */
package dallara

import android.view.View

import androidx.navigation.fragment.findNavController

import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.colleagueprofile.StoreSelectorFragment

internal class StoreSelectorClickListener(private val fragment: StoreSelectorFragment, private val action: Int) : View.OnClickListener {

    @Override
    override fun onClick(p0: View?) {
        // Neither branch reads the fragment's selected store; both only navigate.
        when(action) {
            0 -> {
                // cancel selecting store and return
                fragment.findNavController().navigate(R.id.action_selector_to_menu_fragment)
            }
            else -> {
                // Store selected, return to the menu fragment
                fragment.findNavController().navigate(R.id.action_selector_to_menu_fragment)
            }
        }
    }
}
