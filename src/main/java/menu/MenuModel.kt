/*
 * Bridges AppCompat's menu callbacks to renamed methods. Implementers write onMenuItemClick,
 * onMenuItemSelected and onMenuClosed, and the default overrides forward each framework call to
 * them.
 */
package menu

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.appcompat.view.menu.SubMenuBuilder

typealias MenuModel = MenuBuilder

typealias SubMenuModel = SubMenuBuilder

/** A menu's callback: item clicks and mode changes. */
interface MenuItemCallback : MenuBuilder.Callback {
    fun onMenuItemClick(menu: MenuModel, item: MenuItem): Boolean

    /**
     * Returns onMenuItemClick's result unchanged; true means the click was handled.
     */
    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean = onMenuItemClick(menu, item)
}

/** A menu presenter's callback: a submenu opening and the menu closing. */
interface MenuPresenterCallback : MenuPresenter.Callback {
    fun onMenuItemSelected(menu: MenuModel): Boolean

    fun onMenuClosed(param1: MenuModel, param2: Boolean)

    /**
     * Despite its name, onMenuItemSelected here receives the submenu being opened, and its result
     * goes back to the presenter.
     */
    override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean = onMenuItemSelected(subMenu)

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) = onMenuClosed(menu, allMenusAreClosing)
}
