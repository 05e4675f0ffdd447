package app.hub

import app.login.NetworkClient
import app.login.SilentTokenAcquirer
import app.login.TokenCallback
import app.data.EndpointConfig

import kotlin.coroutines.suspendCoroutine

import org.json.JSONObject

class StoreCodeUpsertRequest(private val networkClient: NetworkClient,
                             private val endpointConfig: EndpointConfig) : StoreCodeUpsertApi {
    /**
     * Posts a GraphQL mutation to baseUrl itself, with upsert sent as storeType.
     */
    override suspend fun upsertStoreCode2(storeCode: String, upsert: String): Any =
        suspendCoroutine { cont ->
            val jsonValue = JSONObject().apply {
                // Values go in variables rather than the query text, so JSONObject escapes them.
                put("query", "mutation upsertStoreCode(\$storeCode : String!, \$storeType: String!) { upsertStoreCode(storeCode:\$storeCode, storeType:\$storeType) { isSuccess } }")
                put("variables", JSONObject().apply {
                    put("storeCode", storeCode)
                    put("storeType", upsert)
                })
            }
            val newRequestBody = p7.x_2.k(jsonValue.toString(), ea.e_2.d("application/json; charset=utf-8"))
            val request = ud.v_2()
                .d(endpointConfig.baseUrl)
                .c("POST", newRequestBody)
                .a()
            (networkClient as SilentTokenAcquirer).acquireToken(
                endpointConfig.scope,
                request,
                TokenCallback(9, cont)
            )
        }
}
