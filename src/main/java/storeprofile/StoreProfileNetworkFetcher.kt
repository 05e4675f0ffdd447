/*
 * Implements StoreProfileFetcher over HTTP with OkHttp, plus a parser that turns one store JSON
 * object into a StoreProfile. Each fetch builds a GET request and enqueues it with a
 * StoreProfileCallback. That callback receives the suspended continuation, this fetcher and a mode
 * number: 0 for a lookup by id, 1 for a search. The continuation is handed only to that callback,
 * so the callback is what resumes the caller with a result or an error.
 */
package storeprofile

import java.util.Calendar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

class StoreProfileNetworkFetcher(
    private val client: OkHttpClient
) : StoreProfileFetcher {

    /**
     * Every field except keyholders is read with a get call, so a missing or mistyped field aborts
     * the whole parse with JSONException.
     */
    @Throws(JSONException::class)
    fun parseStoreProfile(json: JSONObject): StoreProfile {
        val contact = json.getJSONObject("contact")
        val profile = StoreProfile(
            json.getString("code"),
            Contact(
                contact.getString("address1"),
                contact.getString("address2"),
                contact.getString("city"),
                contact.getString("post_code"),
                contact.getString("telephone"),
                contact.getString("manager")
            ),
            json.getString("other_name"),
            json.getString("store_type")
        )
        val openingTimes = json.getJSONArray("opening_times")
        // Calendar's DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) in the device's time zone,
        // and each OpeningHours entry receives it so that it can tell whether it is today.
        val dayToday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        // When the array is empty, 0..-1 is an empty range and no entries are added.
        for (i in 0..openingTimes.length() - 1) {
            val oh = openingTimes.getJSONObject(i)
            val openingHours = OpeningHours(
                oh.getInt("day"),
                oh.getString("end_time"),
                oh.getString("start_time"),
                dayToday
            )
            profile.openingTimes.add(openingHours)
            // If several entries match today, the last one wins. If none match, openingHoursToday
            // is left unchanged.
            if (openingHours.isToday()) {
                profile.openingHoursToday = openingHours
            }
        }
        val customerFacilities = json.getJSONArray("facilities")
        for (i in 0..customerFacilities.length() - 1) {
            val cs = customerFacilities.getJSONObject(i)
            val facility = Facilities(
                cs.getString("category_id"),
                cs.getString("category_name"),
                cs.getString("name")
            )
            profile.customerFacilities.add(facility)
        }
        // Facilities are sorted by category name and then by facility name. For example
        // ("Food","Cafe") comes before ("Food","Toilets"), which comes before ("Services","ATM").
        profile.customerFacilities.sortWith(
            compareBy<Facilities>({ it.facilityCategoryName }, { it.facilityName })
        )
        // Keyholders are optional: a store without the "keyholders" array keeps the list empty and
        // keyholdersEnabled false.
        val keyholders = json.optJSONArray("keyholders")
        if (keyholders != null) {
            profile.keyholdersEnabled = true
            for (i in 0 until keyholders.length()) {
                val kh = keyholders.getJSONObject(i)
                profile.keyholders.add(
                    Keyholder(kh.getString("id"), kh.getString("name"), kh.getString("job"), kh.getString("phone_number"))
                )
            }
        }
        return profile
    }

    /**
     * The id is placed in the path as it is, with no URL encoding.
     */
    override suspend fun fetchStoreById(id: String): StoreProfile? = suspendCoroutine { cont ->
        val url =
            "https://api.stores.example/v1/stores/${id}?api_client_id=YOUR_API_CLIENT_ID"

        val request: Request = Request.Builder()
            .url(url)
            .method("GET", null)
            .build()
        // The unchecked cast lets one callback class serve both result types, with the final
        // number telling this call apart from a search.
        client.newCall(request).enqueue(StoreProfileCallback(cont as Continuation<Any?>, this, 0))
    }

    override suspend fun searchStoreByQuery(query: String): ArrayList<StoreProfile> =
        suspendCoroutine { cont ->
            val url = HttpUrl.Builder()
                .scheme("https")
                .host("api.stores.example")
                .addPathSegment("v1")
                .addPathSegment("stores")
                .addEncodedQueryParameter("complete", query)
                .addQueryParameter("store_type", "main,local,pfs")
                .addQueryParameter("api_client_id", "YOUR_API_CLIENT_ID")
                .build()

            val request: Request = Request.Builder()
                .url(url)
                .method("GET", null)
                .build()
            client.newCall(request).enqueue(StoreProfileCallback(cont as Continuation<Any?>, this, 1))
        }
}
