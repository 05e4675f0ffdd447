package app.config

/**
 * Base URL of a backend service and the MSAL scope its token is acquired for.
 */
data class EndpointConfig(
    val url: String,
    val scope: String,
)
