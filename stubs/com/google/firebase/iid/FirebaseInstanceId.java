// Stand-in for Firebase Instance ID: a random id and registration token made once per install
// and kept in the app's own SharedPreferences file "com.google.firebase.iid.stub".
// c() is the short name the app calls for getInstanceId().
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String PREFS = "com.google.firebase.iid.stub";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN = "token";

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Answers with the install's id and token, making them on first use. */
    public synchronized Task<InstanceIdResult> c() {
        Context app;
        try {
            app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return Tasks.forException(new IllegalStateException("No application", e));
        }
        if (app == null) {
            return Tasks.forException(new IllegalStateException("No application"));
        }
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        String token = prefs.getString(KEY_TOKEN, null);
        if (id == null || token == null) {
            id = randomText(8);
            token = id + ":APA91b" + randomText(105);
            prefs.edit().putString(KEY_ID, id).putString(KEY_TOKEN, token).commit();
        }
        final String finalId = id;
        final String finalToken = token;
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return finalId;
            }

            @Override
            public String getToken() {
                return finalToken;
            }
        });
    }

    private static String randomText(int bytes) {
        byte[] data = new byte[bytes];
        new SecureRandom().nextBytes(data);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }
}
