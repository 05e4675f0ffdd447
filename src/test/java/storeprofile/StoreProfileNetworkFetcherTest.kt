/*
 * Robolectric tests cover StoreProfileNetworkFetcher and StoreProfileCallback against the server
 * that standin.Backend starts. The top-level fetcher function reroutes every request onto that
 * server. The fetcher's real hosts are therefore never contacted, and StoreSearchViewModelTest in
 * this package reuses the same helper. The tests cover full store parsing, an unknown store,
 * search, an error status, a refused connection and a body that is not JSON.
 */
package storeprofile

import java.util.Calendar
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Backend

/** A fetcher whose client sends each request to the backend stand-in, as the colleaguehub.backend setting does. */
internal fun fetcher(base: String = Backend.start()) = StoreProfileNetworkFetcher(
    OkHttpClient.Builder().addInterceptor { chain ->
        val url = chain.request().url
        // The original host becomes the first path segment after base. For example, host h with
        // path /stores and query q=1 goes to base/h/stores?q=1.
        chain.proceed(chain.request().newBuilder().url("$base/${url.host}${url.encodedPath}?${url.encodedQuery}").build())
    }.build()
)

@RunWith(RobolectricTestRunner::class)
class StoreProfileNetworkFetcherTest {

    @Test
    fun fetchStoreByIdParsesTheStore() {
        // fetchStoreById gives null for an unknown store, as the next test shows, hence the !!
        // here.
        val store = runBlocking { fetcher().fetchStoreById("0101") }!!
        assertEquals(listOf("0101", "Market Street", "main"), listOf(store.code, store.name, store.type))
        assertEquals(Contact("12 Market Street", "Old Town", "Northbridge", "NB1 4QT", "01632 960101", "Alex Morgan"), store.contact)
        // start and end times land in their own fields; Sunday (6) has its own hours
        assertEquals(7, store.openingTimes.size)
        assertEquals(listOf("07:00", "22:00"), listOf(store.openingTimes[0].start_time, store.openingTimes[0].end_time))
        assertEquals(listOf("10:00", "16:00"), listOf(store.openingTimes[6].start_time, store.openingTimes[6].end_time))
        // Calendar numbers Sunday 1 through Saturday 7. Adding 5 and taking the remainder by 7
        // maps Monday (2) to 0 and Sunday (1) to 6, the indices openingTimes uses.
        val today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7
        assertEquals(today, store.openingHoursToday!!.day)
        // facilities sorted by category, then name
        assertEquals(
            listOf("Accessibility", "Click & Collect", "Food counters", "Services", "Services"),
            store.customerFacilities.map { it.facilityCategoryName }
        )
        // The first of these names keeps its trailing space, so names come back untrimmed.
        assertEquals(listOf("ATM ", "Photo booth"), store.customerFacilities.drop(3).map { it.facilityName })
        assertTrue(store.keyholdersEnabled)
        assertEquals(Keyholder("10000001", "Alex Morgan", "Store manager", "07700 900101"), store.keyholders[0])
        // Only the first keyholder is compared field by field, and the size check covers the rest.
        assertEquals(2, store.keyholders.size)
    }

    @Test
    fun unknownStoreIsNotFound() {
        // An unknown code is reported as null rather than thrown.
        assertNull(runBlocking { fetcher().fetchStoreById("9999") })
    }

    @Test
    fun searchStoreByQueryReturnsTheResults() {
        val found = runBlocking { fetcher().searchStoreByQuery("road") }
        assertEquals(listOf("Station Road Local"), found.map { it.name })
    }

    @Test
    fun errorStatusAndNoConnectionFail() {
        // the stand-in answers 404 for an unknown path: an error for a search, not an empty list
        try {
            // Appending /nowhere to the base makes every rerouted path unknown to the server.
            runBlocking { fetcher(Backend.start() + "/nowhere").searchStoreByQuery("road") }
            fail()
        } catch (e: Exception) {
            assertTrue(e.message!!.startsWith("Store profile fetcher response unsuccessful code: 404"))
        }
        try {
            // Nothing is expected to listen on loopback port 9, so the suspend call fails with an
            // IOException.
            runBlocking { fetcher("http://127.0.0.1:9").fetchStoreById("0101") }
            fail()
        } catch (e: java.io.IOException) {
        }
        // a successful response that is not JSON fails the store lookup and the search alike
        for (kind in 0..1) {
            var result: Result<Any?>? = null
            val response = Response.Builder().request(Request.Builder().url("https://api.stores.example/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").body("<html>".toResponseBody()).build()
            // onResponse is called directly with a hand-built 200 response, so no request is sent.
            // The continuation's lambda captures the Result.
            StoreProfileCallback(Continuation(EmptyCoroutineContext) { result = it }, fetcher(), kind)
                .onResponse(OkHttpClient().newCall(response.request), response)
            assertTrue(result!!.exceptionOrNull() is JSONException)
        }
    }
}
