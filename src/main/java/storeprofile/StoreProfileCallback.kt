/*
 * Turns an OkHttp reply into a result for a suspended coroutine by resuming the given
 * continuation. kind picks the reply shape: 0 expects an object with a "store" entry and yields
 * one parsed profile, or null on 404; any other value expects a "results" array and yields a list
 * of parsed profiles. Each profile is built by the parser's parseStoreProfile, and network, HTTP
 * and parse errors all resume the continuation with a failure.
 */
package storeprofile

import java.io.IOException
import kotlin.coroutines.Continuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

internal class StoreProfileCallback(
    val continuation: Continuation<Any?>,
    val parser: StoreProfileNetworkFetcher,
    val kind: Int /* 0 == json object, 1 == json array */) : Callback {

    /**
     * Both branches resume with the same IOException, so kind makes no difference here.
     */
    override fun onFailure(call: Call, e: IOException) {
        when (kind) {
            0 -> continuation.resumeWith(Result.failure(e))
            else -> continuation.resumeWith(Result.failure(e))
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val code = response.code
        // The body is read with string() at most once on each path, both for parsing and for the
        // text of error messages.
        val body = response.body
        when (kind) {
            0 -> {
                if (!response.isSuccessful) {
                    // A 404 on a single-profile lookup counts as no such store: the body is closed
                    // and the call resumes with null instead of a failure.
                    if (code == 404) {
                        body?.close()
                        continuation.resumeWith(Result.success(null))
                    } else {
                        continuation.resumeWith(Result.failure(
                            Exception("Store profile fetcher response unsuccessful code: $code message: ${body?.string()}")))
                    }
                } else {
                    // A missing "store" key gives null, and the !! below then throws inside the
                    // try, so the call resumes as a failure; so does a body that is not JSON.
                    try {
                        val jsonObject = JSONObject(body!!.string()).optJSONObject("store")
                        val storeProfile = parser.parseStoreProfile(jsonObject!!)
                        continuation.resumeWith(Result.success(storeProfile))
                    } catch (e: Exception) {
                        continuation.resumeWith(Result.failure(e))
                    }
                }
            }
            else -> {
                // Unlike kind 0, a 404 here is a failure like any other unsuccessful code.
                if (!response.isSuccessful) {
                    continuation.resumeWith(Result.failure(
                        Exception("Store profile fetcher response unsuccessful code: $code message: ${body?.string()}")))
                } else try {
                    // A body that is not JSON or has no "results" array fails the call too.
                    val storeProfiles = arrayListOf<Any>()
                    val json = JSONObject(body!!.string())
                    val jsonArray = json.getJSONArray("results")
                    // An entry that is not a JSONObject throws ClassCastException, caught by the
                    // outer try.
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.get(i) as JSONObject
                        // One entry that fails to parse fails the whole call and returns at once,
                        // so no partial list is delivered.
                        try {
                            val storeProfile = parser.parseStoreProfile(jsonObject)
                            storeProfiles.add(storeProfile)
                        } catch (e: Exception) {
                            continuation.resumeWith(Result.failure(e))
                            return
                        }
                    }
                    // An empty results array yields an empty list, not null.
                    continuation.resumeWith(Result.success(storeProfiles))
                } catch (e: Exception) {
                    continuation.resumeWith(Result.failure(e))
                }
            }
        }

    }
}
