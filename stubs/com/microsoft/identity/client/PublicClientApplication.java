// Stand-in for MSAL (com.microsoft.identity.client.PublicClientApplication): creates the single-account client.
// Sign-in succeeds for the login hint typed and the account is kept in the context's SharedPreferences, so it
// survives app restarts; silent tokens are issued for that account (an unsigned JWT whose preferred_username the
// backend stand-in reads); sign-out forgets it. Callbacks arrive on the main looper, as with MSAL.
package com.microsoft.identity.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicClientApplication implements IPublicClientApplication {
    final SharedPreferences accounts;
    final Handler main = new Handler(Looper.getMainLooper());

    PublicClientApplication(Context context) {
        accounts = context.getApplicationContext()
                .getSharedPreferences("com.microsoft.identity.client.account", Context.MODE_PRIVATE);
    }

    /**
     * Only client_id and account_mode are checked, unlike MSAL, which builds the client from the
     * whole configuration file.
     */
    public static void createSingleAccountPublicClientApplication(
            Context context, int configFileResourceId, ISingleAccountApplicationCreatedListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        try (InputStream in = context.getResources().openRawResource(configFileResourceId)) {
            JSONObject config = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            if (config.optString("client_id").isEmpty() || !"SINGLE".equals(config.optString("account_mode"))) {
                throw new IllegalArgumentException("client_id is missing or account_mode is not SINGLE");
            }
        } catch (Exception e) {
            MsalClientException error = new MsalClientException("invalid_configuration", e.getMessage());
            main.post(() -> listener.onError(error));
            return;
        }
        SingleAccountPublicClientApplication application = new SingleAccountPublicClientApplication(context);
        main.post(() -> listener.onCreated(application));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}

final class SingleAccountPublicClientApplication extends PublicClientApplication
        implements ISingleAccountPublicClientApplication {

    SingleAccountPublicClientApplication(Context context) {
        super(context);
    }

    private Account current() {
        String username = accounts.getString("username", null);
        return username == null ? null : new Account(username);
    }

    @Override
    public void getCurrentAccountAsync(CurrentAccountCallback callback) {
        Account account = current();
        main.post(() -> callback.onAccountLoaded(account));
    }

    /**
     * No browser or account page is shown: the activity and prompt are ignored and the typed hint
     * becomes the account at once, whereas MSAL signs in interactively in that activity.
     */
    @Override
    public void signIn(SignInParameters parameters) {
        AuthenticationCallback callback = parameters.getCallback();
        String hint = parameters.getLoginHint() == null ? "" : parameters.getLoginHint().trim();
        if (current() != null) {
            fail(callback, new MsalClientException("invalid_parameter", "An account is already signed in."));
        } else if (hint.isEmpty()) {
            fail(callback, new MsalClientException("invalid_parameter", "No username was entered."));
        } else {
            accounts.edit().putString("username", hint).commit();
            Account account = new Account(hint);
            String token = account.token(parameters.getScope());
            main.post(() -> callback.onSuccess(new Result(token, account)));
        }
    }

    /**
     * A new token is made on each call, with no cache or refresh, unlike MSAL.
     */
    @Override
    public void acquireTokenSilentAsync(AcquireTokenSilentParameters parameters) {
        AuthenticationCallback callback = parameters.getCallback();
        Account account = current();
        List<String> scopes = parameters.getScopes();
        if (account == null) {
            fail(callback, new MsalUiRequiredException("no_account_found", "No account is signed in."));
        } else if (parameters.getAccount() != null && !account.getId().equals(parameters.getAccount().getId())) {
            fail(callback, new MsalClientException("current_account_mismatch", "The account is not the signed-in account."));
        } else if (scopes == null || scopes.isEmpty()) {
            fail(callback, new MsalClientException("invalid_parameter", "No scope was requested."));
        } else {
            String token = account.token(String.join(" ", scopes));
            main.post(() -> callback.onSuccess(new Result(token, account)));
        }
    }

    @Override
    public void signOut(SignOutCallback callback) {
        if (current() == null) {
            MsalClientException error = new MsalClientException("no_current_account", "There is no signed-in account.");
            main.post(() -> callback.onError(error));
            return;
        }
        accounts.edit().remove("username").commit();
        main.post(callback::onSignOut);
    }

    private void fail(AuthenticationCallback callback, MsalException error) {
        main.post(() -> callback.onError(error));
    }

    static final class Account implements IAccount {
        private final String username;

        Account(String username) {
            this.username = username;
        }

        /**
         * The id is a name-based UUID of the lower-cased username, so a name always gives the same
         * id; MSAL takes it from the tokens the service issues.
         */
        @Override
        public String getId() {
            return UUID.nameUUIDFromBytes(("oid:" + username.toLowerCase()).getBytes(StandardCharsets.UTF_8)).toString();
        }

        @Override
        public String getUsername() {
            return username;
        }

        @Override
        public Map<String, ?> getClaims() {
            Map<String, Object> claims = new HashMap<>();
            claims.put("oid", getId());
            claims.put("sub", UUID.nameUUIDFromBytes(("sub:" + username.toLowerCase()).getBytes(StandardCharsets.UTF_8)).toString());
            claims.put("preferred_username", username);
            return claims;
        }

        /** An unsigned JWT for the scope: the backend stand-in reads preferred_username from it. */
        String token(String scope) {
            try {
                long now = System.currentTimeMillis() / 1000;
                JSONObject payload = new JSONObject().put("preferred_username", username).put("oid", getId())
                        .put("scp", scope).put("iat", now).put("exp", now + 3600);
                return part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(payload.toString()) + ".";
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private static String part(String json) {
            return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
    }

    static final class Result implements IAuthenticationResult {
        private final String accessToken;
        private final IAccount account;

        Result(String accessToken, IAccount account) {
            this.accessToken = accessToken;
            this.account = account;
        }

        @Override
        public String getAccessToken() {
            return accessToken;
        }

        @Override
        public IAccount getAccount() {
            return account;
        }
    }
}
