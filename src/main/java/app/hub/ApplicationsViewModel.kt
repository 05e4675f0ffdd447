/*
 * Loads the application list and the user's recent applications into two LiveData streams. Each
 * stream moves through LOADING and then to SUCCESS or ERROR. loadApplications fetches the full
 * list first, then resolves the stored recent ids against it. addRecentApplication reads back from
 * both streams, so it only acts once they hold data; it prepends the new entry and saves the ids
 * through the saver. Failures are reported to CrashReporter and turned into ERROR states rather
 * than thrown.
 */
package app.hub

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import crash.CrashReporter

internal class ApplicationsViewModel(
    private val applicationFetcher: CaptureQueue,
    private val recentApplicationsSaver: RecentApplicationsSaver,
    private val recentApplicationFetcher: RecentApplicationsFetcher,
) : ViewModel() {

    /**
     * Holds the full application list, which addRecentApplication searches by id; after a failed
     * load it holds an empty array, so that lookup finds nothing.
     */
    val applicationsState =
        MutableLiveData<LoadableState<Array<Application>>>()

    val recentApplicationsState =
        MutableLiveData<LoadableState<Array<Application>>>()

    /**
     * Because it sets LiveData.value directly, this must run on the main thread. It returns the
     * same array it publishes, or an empty array on failure.
     */
    suspend fun fetchApplications(
        preferredStoreCode: String,
        homeStoreCode: String
    ): Array<Application> {
        try {
            applicationsState.value = LoadableState(ConnectStatus.LOADING)
            // A result that is not an Application array fails the cast and is handled as an error
            // like any fetch failure.
            val response = applicationFetcher.fetchApplications(preferredStoreCode, homeStoreCode) as Array<Application>
            applicationsState.value = LoadableState(ConnectStatus.SUCCESS, response)
            return response
        } catch (e: Exception) {
            CrashReporter.getInstance().recordException(e)
            applicationsState.value = LoadableState(
                status = ConnectStatus.ERROR,
                data = emptyArray(),
                error = e,
            )
            return emptyArray()
        }
    }

    /**
     * The recent list is filtered against the freshly fetched list, so after a failed fetch the
     * recent list also comes out empty.
     */
    suspend fun loadApplications(
        preferredStoreCode: String,
        homeStoreCode: String
    ) {
        val applications = fetchApplications(preferredStoreCode, homeStoreCode)
        filterRecentApplications(applications)
    }

    suspend fun filterRecentApplications(applications: Array<Application>) {
        try {
            recentApplicationsState.value = LoadableState(ConnectStatus.LOADING)
            val recentApplicationNames = recentApplicationFetcher.fetchRecentApplications() as Array<String>
            // Ids with no matching application are dropped and the saved order is kept: ids [b, x,
            // a] with applications [a, b] give [b, a].
            val recentApplications =
                recentApplicationNames.mapNotNull { name -> applications.find { it.id == name } }.toTypedArray()
            recentApplicationsState.value = LoadableState(ConnectStatus.SUCCESS, recentApplications)
        } catch (e: Exception) {
            CrashReporter.getInstance().recordException(e)
            recentApplicationsState.value = LoadableState(
                status = ConnectStatus.ERROR,
                data = emptyArray(),
                error = e
            )
        }
    }

    /**
     * Returns without change for an empty id, an id missing from the loaded applications, or a
     * recent state that is null.
     */
    suspend fun addRecentApplication(applicationId: String) {
        if (applicationId.isEmpty()) return
        val application = applicationsState.value?.data?.find { it.id == applicationId } ?: return

        // The new entry goes first; with exactly eight existing entries the last one is dropped,
        // so eight stays eight, while seven become eight.
        fun computeMostRecent(recentApplications: Array<Application>, addedApplication: Application): Array<Application> {
            val mostRecentApplicationKept =
                if (recentApplications.size == 8) {
                    recentApplications.dropLast(1)
                } else {
                    recentApplications.toList()
                }

            return (arrayOf(addedApplication).toList() + mostRecentApplicationKept).toTypedArray()
        }

        suspend fun replaceRecentApplicationsState(applications: Array<Application>) {
            // Only the ids are persisted, in the same order as the published list.
            applications.map { it.id }.toTypedArray().run {
                recentApplicationsSaver.upsertRecentApplications2(this)
            }
        }

        try {
            // takeIf yields null when the id is already in the recent list, so an existing entry
            // is neither moved nor saved again.
            val recentApplications =
                recentApplicationsState.value?.data?.takeIf { recentApplications ->
                    recentApplications.none { it.id == applicationId }
                } ?: return

            val mostRecentApplications =
                computeMostRecent(recentApplications, application)
            // The LiveData is updated before saving, so if the save throws, the shown list still
            // has the new entry and the error is only reported.
            recentApplicationsState.value = LoadableState(ConnectStatus.SUCCESS, mostRecentApplications)
            replaceRecentApplicationsState(mostRecentApplications)
        } catch (e: Exception) {
            CrashReporter.getInstance().recordException(e)
        }
    }
}
