/*
 * Suspend contracts for push-token registration, which takes a fallback store code, and for
 * logout, which needs a Context.
 */
package app.hub

import android.content.Context

/**
 * Registers the device's push token for the colleague's stores (implemented by PushTokenRegistrar).
 */
interface TokenRegistrar {
    suspend fun unregisterToken(token: String): Any

    suspend fun registerStoreToken(token: String, storeCode: String, fallbackStoreCode: String): Any
}

/**
 * Ends the session (implemented by LogoutHandler).
 */
interface Logout {
    fun logout(context: Context)
}
