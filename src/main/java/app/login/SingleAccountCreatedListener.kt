/*
 * Receives the outcome of creating the single-account MSAL client. On success the client is
 * queried for the current account through CurrentAccountListener. On error the exception, or a
 * substitute when it is null, is crash-reported and logged before the Setup's callback is told of
 * the failure.
 */
package app.login

import android.util.Log
import app.crash.CrashReporter
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.exception.MsalException

internal class SingleAccountCreatedListener(
    private val manager: MsalAccountManager,
    private val callback: Setup
): IPublicClientApplication.ISingleAccountApplicationCreatedListener {
    override fun onCreated(application: ISingleAccountPublicClientApplication) {
        // The client is stored before the query, so the listener's account updates and later
        // loadCurrentAccount calls, which skip creation once a client exists, use this same
        // client.
        manager.singleAccountApp = application
        // Inside run, manager and callback resolve to the Setup's own properties
        callback.run {
            manager.singleAccountApp?.let { singleAccountApp ->
                singleAccountApp.getCurrentAccountAsync(
                    CurrentAccountListener(manager, callback)
                )
            } ?: callback.onFailure(AccountLoadFailure.PublicClientApplicationNotAvailable)
        }
    }

    override fun onError(exception: MsalException?) {
        CrashReporter.getInstance().recordException(exception ?: Exception("Failed to create public client application"))
        Log.e("msal", "Failed to create public client. Exception: ", exception)
        // Setup's callback receives a null failure here, so implementations must accept a null
        // AccountLoadFailure.
        callback.callback.onFailure(null)
    }

}
