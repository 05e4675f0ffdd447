package app.connection.ui

import app.hub.AnalyticsService

/** Logs event on service without parameters. */
fun logEvent(service: AnalyticsService, event: String) = service.logEvent(event)
