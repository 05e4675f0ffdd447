/*
 * Loads the applications for a unit in two authorised requests. A GET with the unit code and the
 * first store's job grade returns an array of application ids. Those ids then become the variables
 * of a GraphQL POST, and its untyped result is returned. Each request suspends until a
 * TokenCallback resumes the coroutine with the response.
 */
package app.hub

import kotlin.coroutines.suspendCoroutine

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

import app.user.UserInfo
import me.Endpoint
import app.login.AuthorizedClient
import app.login.SilentTokenAcquirer
import app.login.TokenCallback

class ApplicationsRepository(
    private val httpClient: AuthorizedClient,
    private val applicationsEndpoint: Endpoint,
    private val graphqlEndpoint: Endpoint,
    private val settings: UserInfo
) : CaptureQueue {

    override suspend fun fetchApplications(ou: String, storeCode: String): Any? {

        // An empty ou falls back to storeCode. For example, ou "" and storeCode "1234" request
        // ".../1234?jobGrade=...".
        val ouCode = ou.ifEmpty { storeCode }
        // first() throws NoSuchElementException when the user has no stores.
        val jobGrade = settings.stores.first().jobGrade
        val applicationsUrl = "${applicationsEndpoint.url}/$ouCode?jobGrade=$jobGrade"
        // The callback must resume with an Array<String>. Otherwise the cast fails when the value
        // is used below.
        val applicationIds = suspendCoroutine<Array<String>> { continuation ->
            val applicationsRequest = Request.Builder()
                .url(applicationsUrl)
                .addHeader("X-app-version", "1.1.480066-playstore-byod-android")
                .get()
                .build()
            (httpClient as SilentTokenAcquirer).acquireToken(
                applicationsEndpoint.scope,
                applicationsRequest,
                TokenCallback(2, continuation)
            )
        }

        val variables = JSONObject()

        // The ids go into the GraphQL variables as a JSON array, for example ["a","b"], matching
        // the [String!]! type in the query.
        variables.put("ids", JSONArray(applicationIds))

        val payload = JSONObject()
        val query =
            "query GetApplications(\$ids: [String!]!) { applications(ids: \$ids) { id name description url external svg group { name colour } capabilities { barcodeScanning, bluetoothPrinting } } }"
        payload.put("query", query)
        payload.put("variables", variables)


        val body = payload.toString().toRequestBody(CAPTURE_QUEUE_REQUEST_PAYLOAD_TYPE.toMediaType())

        val graphQLRequest = Request.Builder()
            .url(graphqlEndpoint.url)
            .post(body)
            .build()

        // The GraphQL call only starts after the id request has resumed, so the two requests run
        // strictly in sequence.
        val applications = suspendCoroutine<Any?> { continuation ->
            (httpClient as SilentTokenAcquirer).acquireToken(
                graphqlEndpoint.scope,
                graphQLRequest,
                TokenCallback(1, continuation)
            )
        }
        return applications

    }

    companion object {
        private const val CAPTURE_QUEUE_REQUEST_PAYLOAD_TYPE = "application/json; charset=utf-8"
    }
}
