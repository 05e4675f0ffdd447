/*
 * Logs analytics events; parameters default to null, so logEvent(event) sends none.
 */
package app.hub

/**
 * Records analytics events (implemented by AnalyticsTracker).
 */
interface AnalyticsService {
    fun logEvent(event: String, parameters: HashMap<String, String>? = null)
}

typealias AnalyticsSink = AnalyticsService
