package app.hub

import app.config.EndpointConfig
import app.login.AuthHttpClient

/**
 * The mark-viewed client: MarkTutorialViewed posts upsertTutorialViewed to config through client
 * (response kind 12).
 */
class TutorialUpsertClient(
    val client: AuthHttpClient,
    val config: EndpointConfig,
)
