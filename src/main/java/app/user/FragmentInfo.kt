/*
 * Starts at 0; ModuleProvider builds a new one at index 1.
 */
package app.user

/**
 * Which hub screen was shown last (1 once the hub has opened), kept for the whole app.
 */
class FragmentInfo {
    var fragmentIndex: Int = 0
}
