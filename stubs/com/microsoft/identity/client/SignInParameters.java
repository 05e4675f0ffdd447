// Stand-in for MSAL (com.microsoft.identity.client.SignInParameters): what an interactive sign-in asks for.
package com.microsoft.identity.client;

import android.app.Activity;

public class SignInParameters {
    private final Activity activity;
    private final String scope;
    private final Prompt prompt;
    private final String loginHint;
    private final AuthenticationCallback callback;

    SignInParameters(SignInParametersBuilder b) {
        activity = b.activity;
        scope = b.scope;
        prompt = b.prompt;
        loginHint = b.loginHint;
        callback = b.callback;
    }

    public static SignInParametersBuilder builder() {
        return new SignInParametersBuilder();
    }

    public Activity getActivity() { return activity; }

    public String getScope() { return scope; }

    public Prompt getPrompt() { return prompt; }

    public String getLoginHint() { return loginHint; }

    public AuthenticationCallback getCallback() { return callback; }

    public static class SignInParametersBuilder {
        private Activity activity;
        private String scope;
        private Prompt prompt;
        private String loginHint;
        private AuthenticationCallback callback;

        public SignInParametersBuilder withActivity(Activity activity) { this.activity = activity; return this; }

        public SignInParametersBuilder withScope(String scope) { this.scope = scope; return this; }

        public SignInParametersBuilder withPrompt(Prompt prompt) { this.prompt = prompt; return this; }

        public SignInParametersBuilder withLoginHint(String loginHint) { this.loginHint = loginHint; return this; }

        public SignInParametersBuilder withCallback(AuthenticationCallback callback) { this.callback = callback; return this; }

        public SignInParameters build() { return new SignInParameters(this); }
    }
}
