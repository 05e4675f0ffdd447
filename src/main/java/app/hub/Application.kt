/*
 * Immutable value holding one hub application's identity, display details, link, icon markup,
 * group and capabilities.
 */
package app.hub

data class Application(
    val id: String,
    val name: String,
    val description: String,
    val url: String,
    val isExternal: Boolean,
    val svg: String,
    val colour: String,
    val group: String,
    val capabilities: ApplicationCapabilities
)
