// Stand-in for MSAL (com.microsoft.identity.client.IAccount): the signed-in account.
package com.microsoft.identity.client;

import java.util.Map;

/**
 * Lacks MSAL's getTenantId and getAuthority.
 */
public interface IAccount {
    String getId();

    String getUsername();

    Map<String, ?> getClaims();
}
