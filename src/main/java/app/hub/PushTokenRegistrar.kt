/*
 * Registers and unregisters a push token with the backend. Each method builds a JSON POST to a
 * path under endpointConfig.url and passes it, with endpointConfig.scope, to acquireToken on the
 * network client cast to SilentTokenAcquirer. The coroutine stays suspended until TokenCallback
 * resumes it, and that value is what the method returns.
 */
package app.hub

import app.login.NetworkClient
import app.login.SilentTokenAcquirer
import app.login.TokenCallback
import app.config.EndpointConfig
import app.user.UserInfo

import kotlin.coroutines.suspendCoroutine

import org.json.JSONObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class PushTokenRegistrar(private val networkClient: NetworkClient,
                         private val endpointConfig: EndpointConfig,
                         private val userInfo: UserInfo) : TokenRegistrar {
    override suspend fun unregisterToken(token: String): Any = suspendCoroutine { cont ->
        val url = "${endpointConfig.url}${"/registration/unregister"}"
        val jsonRequest = JSONObject().apply { put("token", token) }
        val newRequestBody = jsonRequest.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder().url(url).method("POST", newRequestBody).build()

        (networkClient as SilentTokenAcquirer).acquireToken(
            endpointConfig.scope,
            request,
            TokenCallback(3, cont)
        )
    }

    /**
     * An empty storeCode falls back, so ("", "0421") registers 0421, while ("0100", "0421")
     * registers 0100.
     */
    override suspend fun registerStoreToken(token: String, storeCode: String, fallbackStoreCode: String): Any = suspendCoroutine { cont ->
        val storeCode = storeCode.ifEmpty { fallbackStoreCode }
        val url = "${endpointConfig.url}${"/registration/register/store"}"
        val jsonRequest = JSONObject().apply {
            put("token", token)
            put("storeCode", storeCode)
            // The secondary code always comes from the first store, whatever storeCode is; an
            // empty stores list throws.
            put("secondaryStoreCode", userInfo.stores[0].secondaryStoreCode)
            put("colleagueId", userInfo.userInfo.oid)
        }

        val newRequestBody = jsonRequest.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder().url(url).method("POST", newRequestBody).build()

        (networkClient as SilentTokenAcquirer).acquireToken(
            endpointConfig.scope,
            request,
            TokenCallback(4, cont)
        )
    }
}
