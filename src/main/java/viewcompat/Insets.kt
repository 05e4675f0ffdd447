/*
 * Gives androidx window-insets and menu-provider types local names. All three builder aliases name
 * the same class, so any one of them can stand for another.
 */
package viewcompat

import androidx.core.view.MenuProvider
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

typealias InsetsListener = OnApplyWindowInsetsListener

typealias WindowInsetsState = WindowInsetsCompat

// WindowInsetsCompat.Builder picks the implementation for the running API level itself.
typealias InsetsBuilderApi30 = WindowInsetsCompat.Builder
typealias InsetsBuilderApi29 = WindowInsetsCompat.Builder
typealias InsetsBuilderBase = WindowInsetsCompat.Builder

typealias OptionsMenuProvider = MenuProvider
