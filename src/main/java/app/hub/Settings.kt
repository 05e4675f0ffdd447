/*
 * Holds the three layout choices, and LayoutSettings is another name for it.
 */
package app.hub

/**
 * Layout settings
 */
data class Settings(
    val displayPreference: String,
    val groupByCategory: Boolean,
    val recentApplicationsView: Boolean,
)

typealias LayoutSettings = Settings
