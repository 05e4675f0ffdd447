/*
 * Plain menu-state holders with public JVM fields. Other code reads and updates them; neither
 * class acts on its own.
 */
package app.core.util

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuProvider
import java.util.concurrent.CopyOnWriteArrayList

/** A toolbar's menu: the menu providers told before it shows, and the callback it forwards to. */
class ToolbarMenuState(@JvmField val toolbar: Toolbar, @JvmField val menuCallback: MenuBuilder.Callback?) {
    /**
     * Copy-on-write, so providers can be added or removed while a loop over the list is running.
     */
    @JvmField
    val providers = CopyOnWriteArrayList<MenuProvider>()
}

/** An overflow popup: its root menu, the submenu last opened and the presenter's callback. */
class OverflowPopupState(@JvmField val rootMenu: MenuBuilder, @JvmField val callback: MenuPresenter.Callback?) {
    @JvmField
    var openSubMenuId = 0
}
