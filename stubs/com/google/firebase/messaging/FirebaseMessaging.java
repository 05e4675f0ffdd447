// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): the device's push token,
// made once and kept in the application's SharedPreferences.
package com.google.firebase.messaging;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Application app;
    private final SharedPreferences store;

    private FirebaseMessaging(Application app) {
        this.app = app;
        store = app.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseMessaging getInstance() {
        Application app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application to keep the token in", e);
        }
        if (instance == null || instance.app != app) instance = new FirebaseMessaging(app);
        return instance;
    }

    /**
     * The returned task is already complete, unlike FCM, whose token comes from its servers
     * asynchronously.
     */
    public Task<String> getToken() {
        synchronized (store) {
            String token = store.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                store.edit().putString("token", token).commit();
            }
            return Tasks.forResult(token);
        }
    }
}
