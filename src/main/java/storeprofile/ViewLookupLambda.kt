/*
 * A no-argument function returning one view of the store profile fragment, chosen by viewId. It
 * returns null when the fragment has no view or the id is not found. Values 0, 1, 2 and 4 go
 * through findChildView, 3 and 5 give the keyholder banner and the progress holder, and any other
 * value gives the scroll view.
 */
package storeprofile

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.storeprofile.StoreProfileFragment

class ViewLookupLambda(
    private val fragment: StoreProfileFragment,
    val viewId: Int
) : Function0<View?> {
        /**
         * Any viewId from 3 upwards lands on the not-found view here, but invoke only routes 4 to
         * this branch.
         */
        private fun findChildView(): View? =
            when (viewId) {
                0 ->
                    fragment.view?.findViewById(R.id.store_profile_error)
                1 -> fragment.view?.findViewById(R.id.keyholderLineSeparator)
                2 -> fragment.view?.findViewById(R.id.keyholdersSection)
                else ->
                    fragment.view?.findViewById(R.id.store_profile_not_found)
            }
    override fun invoke(): View? = when (viewId) {
        0 -> findChildView()
        1 -> findChildView()
        2 -> findChildView()
        3 ->
            fragment.view?.findViewById<LinearLayout?>(R.id.no_keyholders_banner)
        4 -> findChildView()
        5 ->
            fragment.view?.findViewById<FrameLayout?>(R.id.progressBarHolder)
        else -> fragment.view?.findViewById<NestedScrollView?>(R.id.storeProfileScroll)
    }
}
