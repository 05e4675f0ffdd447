/*
 * Sends a GraphQL mutation that upserts a store code. The query and its variables are packed into
 * one JSON body, POSTed to endpointConfig.url itself and passed to acquireToken. The suspended
 * call returns whatever TokenCallback resumes it with.
 */
package app.hub

import app.login.NetworkClient
import app.login.SilentTokenAcquirer
import app.login.TokenCallback
import app.config.EndpointConfig

import kotlin.coroutines.suspendCoroutine

import org.json.JSONObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class StoreCodeUpsertRequest(private val networkClient: NetworkClient,
                             private val endpointConfig: EndpointConfig) : StoreCodeUpsertApi {
    override suspend fun upsertStoreCode2(storeCode: String, upsert: String): Any =
        suspendCoroutine { cont ->
            val jsonValue = JSONObject().apply {
                // The backslashes stop Kotlin string templates, so $storeCode and $storeType reach
                // the server as GraphQL variables.
                put("query", "mutation upsertStoreCode(\$storeCode : String!, \$storeType: String!) { upsertStoreCode(storeCode:\$storeCode, storeType:\$storeType) { isSuccess } }")
                put("variables", JSONObject().apply {
                    put("storeCode", storeCode)
                    // The upsert argument is sent as the storeType variable.
                    put("storeType", upsert)
                })
            }
            val newRequestBody = jsonValue.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url(endpointConfig.url)
                .method("POST", newRequestBody)
                .build()
            (networkClient as SilentTokenAcquirer).acquireToken(
                endpointConfig.scope,
                request,
                TokenCallback(9, cont)
            )
        }
}
