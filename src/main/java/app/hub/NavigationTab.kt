/*
 * Defines the bottom-bar tabs and a mutable holder for the chosen one, which starts on Apps.
 */
package app.hub

/**
 * The bottom bar's tabs.
 */
enum class NavigationTab {
    Apps,
    Profile,
}

/**
 * The tab last chosen in the bottom bar, kept for the whole app.
 */
class SelectedTab {
    var tab: NavigationTab = NavigationTab.Apps
}
