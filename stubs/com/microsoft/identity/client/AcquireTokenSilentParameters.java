// Stand-in for MSAL (com.microsoft.identity.client.AcquireTokenSilentParameters): a token request for a signed-in account.
package com.microsoft.identity.client;

import java.util.List;

public class AcquireTokenSilentParameters {
    private final IAccount account;
    private final String authority;
    private final List<String> scopes;
    private final AuthenticationCallback callback;

    AcquireTokenSilentParameters(Builder b) {
        account = b.account;
        authority = b.authority;
        scopes = b.scopes;
        callback = b.callback;
    }

    public IAccount getAccount() { return account; }

    public String getAuthority() { return authority; }

    public List<String> getScopes() { return scopes; }

    public AuthenticationCallback getCallback() { return callback; }

    /**
     * Only account, authority, scopes and callback are kept; MSAL's builder also offers
     * forceRefresh and claims.
     */
    public static class Builder {
        private IAccount account;
        private String authority;
        private List<String> scopes;
        private AuthenticationCallback callback;

        public Builder forAccount(IAccount account) { this.account = account; return this; }

        public Builder fromAuthority(String authority) { this.authority = authority; return this; }

        public Builder withScopes(List<String> scopes) { this.scopes = scopes; return this; }

        public Builder withCallback(AuthenticationCallback callback) { this.callback = callback; return this; }

        public AcquireTokenSilentParameters build() { return new AcquireTokenSilentParameters(this); }
    }
}
