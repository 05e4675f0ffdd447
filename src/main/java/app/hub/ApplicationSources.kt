/*
 * Suspend interfaces for the hub's application data: one fetches a store's applications by ou and
 * store code, and the others read and save recent application ids. Results are untyped, and the
 * aliases give them other names.
 */
package app.hub

/**
 * The applications assigned to a store (implemented by ApplicationsRepository).
 */
interface CaptureQueue {
    suspend fun fetchApplications(ou: String, storeCode: String): Any?
}

/**
 * The saved recent application ids (implemented by RecentApplicationsQuery).
 */
interface RecentApplicationsSource {
    suspend fun fetchRecentApplications(): Any?
}

typealias RecentApplicationsFetcher = RecentApplicationsSource

/**
 * Saves the recent application ids (implemented by RecentApplicationsMutation).
 */
interface RecentApplicationsSink {
    suspend fun upsertRecentApplications2(recentApplications: Array<String>): Any?
}

typealias RecentApplicationsSaver = RecentApplicationsSink
