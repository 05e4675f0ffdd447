/*
 * Connects MSAL token acquisition to the HTTP call. On success, it adds a bearer Authorization
 * header to a rebuilt copy of the request and enqueues it on the acquirer's OkHttp client, where
 * ApiResponseCallback handles the reply. Errors are recorded in Crashlytics and, like
 * cancellation, are reported to the ApiRequest's onFailure.
 */
package app.login

import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalException
import okhttp3.Request
import com.google.firebase.crashlytics.FirebaseCrashlytics

class MsalAuthCallback(private val request: Request, private val client: SilentTokenAcquirer, private val apiRequest: ApiRequest) : AuthenticationCallback {
    override fun onSuccess(authenticationResult: IAuthenticationResult?) {
        // newBuilder produces a new Request, so the original request keeps no Authorization
        // header.
        val newRequest =
            request.newBuilder()
                .addHeader("Authorization", "Bearer ${authenticationResult?.accessToken} ")
                .build()
        val scopedClient = client.okHttpClient
        val call = scopedClient.newCall(newRequest)
        call.enqueue(ApiResponseCallback(apiRequest))
    }

    override fun onError(exception: MsalException?) {
        exception?.let { FirebaseCrashlytics.getInstance().recordException(it) }
        // A null exception is replaced, so onFailure always receives an exception.
        apiRequest.onFailure(
            exception ?: Exception("MSAL error without Exception")
        )
    }

    override fun onCancel() {
        //Called when user cancels the flow
        apiRequest.onFailure(Exception("Call was cancelled"))
    }
}
