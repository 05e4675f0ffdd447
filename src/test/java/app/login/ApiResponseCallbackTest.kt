/*
 * Drives ApiResponseCallback directly with hand-built OkHttp responses and checks what it resumes
 * its continuation with for each ApiRequest kind from 0 to 12. The tests show this mapping: kind 0
 * gives a ColleagueRecord, 1 an Application array, 2 an id array, 5 a Personalisation, 6 the
 * recent ids, 10 a Boolean and 11 a Tutorial. Kinds 7, 8, 9 and 12 give the isSuccess flag of
 * their upsert field, and kinds 3 and 4 give true whatever the body. A 500 fails every kind with
 * an IOException that names the code and message. onFailure hands its own exception on.
 */
package app.login

import app.colleague.Assignment
import app.colleague.ColleagueRecord
import app.hub.Application
import app.hub.ApplicationCapabilities
import app.hub.Step
import app.hub.Tutorial
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Backend
import java.io.IOException
import java.util.Base64
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class ApiResponseCallbackTest {
    private val client = OkHttpClient()
    private val request = Request.Builder().url("https://gateway.example/graphql").build()

    /** Passes the response to ApiResponseCallback for an ApiRequest of this kind; returns what it resumes with. */
    private fun parse(kind: Int, response: Response): Result<Any?> {
        // The continuation stores its Result. The !! below expects onResponse to have resumed it
        // before returning, since nothing here waits.
        var result: Result<Any?>? = null
        ApiResponseCallback(ApiRequest(kind, Continuation<Any?>(EmptyCoroutineContext) { result = it }))
            .onResponse(client.newCall(response.request), response)
        return result!!
    }

    private fun parse(kind: Int, body: String, code: Int = 200) = parse(
        kind,
        Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("Status")
            .body(body.toResponseBody()).build(),
    )

    /** The colleague record as the backend stand-in serves it to a bearer token for this user. */
    private fun colleagueRecord(user: String): Result<Any?> {
        val base = Backend.start()
        // Only this claim differs between the two users. It is the URL-safe Base64 of a JSON
        // object holding preferred_username, placed as the token's middle segment.
        val claims = Base64.getUrlEncoder().encodeToString("""{"preferred_username":"$user"}""".toByteArray())
        val call = client.newCall(
            Request.Builder().url("$base/identity.example/api/user/v2")
                .addHeader("Authorization", "Bearer e30.$claims. ").build(),
        )
        return parse(0, call.execute())
    }

    @Test
    fun colleagueRecordFromTheBackend() {
        assertEquals(
            ColleagueRecord(
                "Alex Morgan",
                arrayListOf(Assignment("0101", "0102", "SM"), Assignment("0205", "0205", "DM")),
                AdUserInfo("", "", ""),
            ),
            colleagueRecord("alex.morgan@myshop.example").getOrThrow(),
        )
        // A user with no colleague record comes back as a failure with exactly this message.
        assertEquals("Colleague record does not exist", colleagueRecord("nobody@myshop.example").exceptionOrNull()?.message)
        // preferredName is only a space, and the parsed userName is firstName and lastName joined
        // by a space.
        val first = """{"colleague":{"persons":[{"preferredName":" ","firstName":"First","lastName":"Last"}],"assignments":[]}}"""
        assertEquals("First Last", (parse(0, first).getOrThrow() as ColleagueRecord).userName)
    }

    @Test
    fun applicationsAndAssignedIds() {
        val app = """{"id":"a1","name":"Stock","description":"d","url":"https://stock.example","external":false,
            |"svg":"PHN2Zz4=","group":{"name":"Store","colour":"#112233"},
            |"capabilities":{"barcodeScanning":true,"bluetoothPrinting":false}}""".trimMargin()
        val apps = parse(1, """{"data":{"applications":[$app]}}""").getOrThrow() as Array<*>
        assertArrayEquals(
            arrayOf(Application("a1", "Stock", "d", "https://stock.example", false, "PHN2Zz4=", "#112233", "Store", ApplicationCapabilities(true, false))),
            apps,
        )
        // An application with only an id fails the whole parse instead of being filled with
        // defaults.
        assertTrue(parse(1, """{"data":{"applications":[{"id":"a1"}]}}""").isFailure)
        // Kind 2 reads a bare JSON array, with no data wrapper around it.
        assertArrayEquals(arrayOf("a1", "a2"), parse(2, """["a1","a2"]""").getOrThrow() as Array<*>)
    }

    @Test
    fun personalisationAndRecentApplications() {
        val layout = """"layout":{"displayPreference":"list","groupByCategory":true,"isRecentsDefault":false}"""
        assertEquals(
            "Personalisation(settings=Settings(displayPreference=list, groupByCategory=true, recentApplicationsView=false), preferredStoreCode=0101)",
            parse(5, """{"data":{"personalisation":{$layout,"store":{"code":"0101"}}}}""").getOrThrow().toString(),
        )
        // A null store gives an empty preferredStoreCode, which is why the string ends in
        // preferredStoreCode=).
        assertTrue(parse(5, """{"data":{"personalisation":{$layout,"store":null}}}""").getOrThrow().toString().endsWith("preferredStoreCode=)"))
        assertArrayEquals(arrayOf("a2", "a1"), parse(6, """{"data":{"personalisation":{"recentApplications":["a2","a1"]}}}""").getOrThrow() as Array<*>)
        // A personalisation without recentApplications gives an empty array, not a failure.
        assertArrayEquals(arrayOf<String>(), parse(6, """{"data":{"personalisation":{}}}""").getOrThrow() as Array<*>)
    }

    @Test
    fun tutorialAndUpserts() {
        assertEquals(true, parse(10, """{"data":{"hasViewedTutorial":true}}""").getOrThrow())
        assertEquals(
            Tutorial("colleague-hub-android", 3, arrayListOf(Step("Welcome", "Your apps", "aW1n"))),
            parse(11, """{"data":{"tutorial":{"project":"colleague-hub-android","version":3,"steps":[{"title":"Welcome","description":"Your apps","image":"aW1n"}]}}}""").getOrThrow(),
        )
        // Each upsert kind reads isSuccess under its own field name. Because the value is false,
        // the test also shows the flag is actually read.
        for ((kind, field) in listOf(7 to "upsertRecentApplications", 8 to "upsertLayoutPreference", 9 to "upsertStoreCode", 12 to "upsertTutorialViewed")) {
            assertEquals(false, parse(kind, """{"data":{"$field":{"isSuccess":false}}}""").getOrThrow())
        }
        // Kinds 3 and 4 resume with true even for {} and for an empty body, which is why the loop
        // below leaves them out.
        assertEquals(true, parse(3, "{}").getOrThrow())
        assertEquals(true, parse(4, "").getOrThrow())
    }

    @Test
    fun failuresOfEveryKind() {
        for (kind in 0..12) {
            // The same 500 body fails every kind alike, whatever that kind would read.
            val error = parse(kind, """{"error":"x"}""", 500).exceptionOrNull()
            assertTrue(error is IOException)
            assertEquals("response failed code: 500 message: Status", error?.message)
        }
        // A successful response whose body lacks what its kind reads fails too, instead of throwing.
        for (kind in (0..12) - 3 - 4) {
            // One body serves every kind: it has no data field, and kind 0's colleague has no
            // persons. The kind goes into the assertion message, so a failing kind is named.
            assertTrue("kind $kind", parse(kind, """{"colleague":{"persons":[]},"errors":[{"message":"x"}]}""").isFailure)
        }
        var result: Result<Any?>? = null
        // onFailure resumes with the exception it was given, with its message intact.
        ApiResponseCallback(ApiRequest(5, Continuation<Any?>(EmptyCoroutineContext) { result = it }))
            .onFailure(client.newCall(request), IOException("offline"))
        assertEquals("offline", result?.exceptionOrNull()?.message)
    }
}
