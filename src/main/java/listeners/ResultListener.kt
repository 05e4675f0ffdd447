/*
 * Default item selection for the bottom bar. Each selection builds a fresh MenuBuilder from the
 * host fragment's context and hands the item to a PolymorphicDelegate that wraps a BottomBarView.
 */
package listeners

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import androidx.fragment.app.Fragment
import app.camerax.MultiCallback
import app.core.util.PolymorphicDelegate
import com.google.android.material.bottomnavigation.BottomNavigationView
import navbar.BottomBarView

/**
 * The bottom bar's item listener: the selection goes to the bar's menu callback, and the item is
 * selected when that callback takes it (returns false).
 */
interface ResultListener : BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Requires this to be a MultiCallback whose first is an attached Fragment; otherwise the cast
     * or requireContext throws. The click result is inverted, so false from the callback selects
     * the item.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean =
        !PolymorphicDelegate(15, BottomBarView(this))
            .onMenuItemClick(MenuBuilder(((this as MultiCallback).first as Fragment).requireContext()), item)
}
