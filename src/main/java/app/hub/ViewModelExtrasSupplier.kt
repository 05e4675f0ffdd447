/*
 * Supplies the host activity's default view model creation extras; requireActivity throws if the
 * fragment is detached.
 */
package app.hub

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelExtrasSupplier(private val fragment: Fragment) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return fragment.requireActivity().defaultViewModelCreationExtras
    }
}
