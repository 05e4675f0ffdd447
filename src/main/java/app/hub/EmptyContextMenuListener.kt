package app.hub

import android.view.ContextMenu
import android.view.View

/**
 * Context menu listener that adds no menu items.
 */
class EmptyContextMenuListener : View.OnCreateContextMenuListener {

    /**
     * Android shows no context menu when no items are added here.
     */
    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        // disable context menu on long touch
    }

}
