/*
 * Holds one group name as an immutable value with data-class equality.
 */
package app.hub

internal data class ApplicationGroup(
    val group: String
)
