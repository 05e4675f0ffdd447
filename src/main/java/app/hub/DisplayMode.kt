/*
 * The ordinals give the view types: Small 0, Medium 1, List 2.
 */
package app.hub

/**
 * How application tiles are drawn; the ordinal is the adapter's view type (small, medium, list).
 */
enum class DisplayMode {
    Small,
    Medium,
    List,
}
