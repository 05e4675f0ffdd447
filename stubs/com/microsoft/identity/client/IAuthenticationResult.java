// Stand-in for MSAL (com.microsoft.identity.client.IAuthenticationResult): a token issued for an account.
package com.microsoft.identity.client;

/**
 * Lacks MSAL's getExpiresOn and getScope.
 */
public interface IAuthenticationResult {
    String getAccessToken();

    IAccount getAccount();
}
