/*
 * Exposes SharingStarted.Eagerly and Lazily as static fields, so Java callers can read them
 * directly.
 */
package policy

import kotlinx.coroutines.flow.SharingStarted

/** The built-in sharing policies the sharing step runs without reading their commands. */
object StartPolicies {
    @JvmField
    val EAGER = SharingStarted.Eagerly

    @JvmField
    val LAZY = SharingStarted.Lazily
}
