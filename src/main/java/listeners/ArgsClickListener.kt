/*
 * On click, saves the fragment's selected store through the personalisation view model inside a
 * lifecycle coroutine. It then marks args with storeChanged and navigates to the menu with them.
 */
package listeners

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.launch
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.colleagueprofile.StoreSelectorFragment

/**
 * The change-store click: saves the selected store as the preferred store, then returns to the
 * menu with args (the previous store code and type) and storeChanged, for the "Store changed"
 * snackbar and its undo.
 */
class ArgsClickListener(
    private val fragment: StoreSelectorFragment,
    val kind: Int,
    private val args: Bundle
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // With no store selected, the click does nothing.
        val store = fragment.selectedStore ?: return
        // Runs in the fragment's lifecycle scope, so it is cancelled when the fragment is
        // destroyed.
        fragment.lifecycleScope.launch {
            fragment.personalisationViewModel.saveStorePersonalisation(store.code, store.type)
            // Put into the Bundle this listener holds, so the flag stays set for any later click
            // too.
            args.putBoolean("storeChanged", true)
            // Comes after the save call, so the menu is reached only once the save step returns.
            fragment.findNavController().navigate(R.id.action_selector_to_menu_fragment, args)
        }
    }
}
