/*
 * Reaches NavController's private step by reflection. a reads the private impl field, finds
 * addEntryToBackStack on impl's runtime class by its four parameter types, and invokes it. Both
 * lookups run on every call. A missing field or method throws, and exceptions thrown inside the
 * method arrive wrapped in InvocationTargetException.
 */
package app.animation

import android.os.Bundle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavDestination

/**
 * NavController's own step after a navigator accepted [entry]: it adds the entry (and any missing parents of
 * [node]) to the back stack. The library keeps it private, so it is reached by reflection.
 */
fun NavController.a(node: NavDestination, args: Bundle?, entry: NavBackStackEntry, restored: List<NavBackStackEntry>) {
    val implField = NavController::class.java.getDeclaredField("impl").apply { isAccessible = true }
    val impl = implField.get(this)
    impl.javaClass.getDeclaredMethod(
        "addEntryToBackStack",
        NavDestination::class.java, Bundle::class.java, NavBackStackEntry::class.java, List::class.java
    ).apply { isAccessible = true }.invoke(impl, node, args, entry, restored)
}
