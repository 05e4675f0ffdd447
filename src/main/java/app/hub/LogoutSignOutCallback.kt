package app.hub

import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.exception.MsalException

class LogoutSignOutCallback : ISingleAccountPublicClientApplication.SignOutCallback {
    override fun onSignOut() {
        // Nothing to do once the account is signed out.
    }

    /**
     * Errors are handed on and not rethrown; signOutMsal has already cleared the current account
     * by then.
     */
    override fun onError(exception: MsalException) {
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exception)
    }

}
