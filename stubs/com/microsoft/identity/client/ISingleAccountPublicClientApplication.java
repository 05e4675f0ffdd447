// Stand-in for MSAL (com.microsoft.identity.client.ISingleAccountPublicClientApplication): one signed-in account at a time.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

/**
 * MSAL also offers a blocking getCurrentAccount, which is absent here.
 */
public interface ISingleAccountPublicClientApplication extends IPublicClientApplication {
    void getCurrentAccountAsync(CurrentAccountCallback callback);

    void signIn(SignInParameters signInParameters);

    void acquireTokenSilentAsync(AcquireTokenSilentParameters acquireTokenSilentParameters);

    void signOut(SignOutCallback callback);

    interface CurrentAccountCallback {
        void onAccountLoaded(IAccount activeAccount);

        void onAccountChanged(IAccount priorAccount, IAccount currentAccount);

        void onError(MsalException exception);
    }

    interface SignOutCallback {
        void onSignOut();

        void onError(MsalException exception);
    }
}
