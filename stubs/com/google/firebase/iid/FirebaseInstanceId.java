// Stand-in for Firebase Instance ID: a random id and registration token made once per install
// and kept in the app's own SharedPreferences file "com.google.firebase.iid.stub". A new token
// is handed to the app's messaging service (the one its manifest registers for MESSAGING_EVENT),
// as FCM does.
package com.google.firebase.iid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String PREFS = "com.google.firebase.iid.stub";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN = "token";
    /** The action of the intent that carries a new token to the messaging service. */
    public static final String NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Answers with the install's id and token, making them on first use. */
    public synchronized Task<InstanceIdResult> getInstanceId() {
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
            // Both are made locally at random and never registered; Firebase obtains its token
            // from the FCM servers.
            id = randomText(8);
            token = id + ":APA91b" + randomText(105);
            prefs.edit().putString(KEY_ID, id).putString(KEY_TOKEN, token).commit();
            handToMessagingService(app, token);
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

    /** Starts the app's messaging service with the new token, as FCM does after making one. */
    private static void handToMessagingService(Context app, String token) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo service = app.getPackageManager().resolveService(event, 0);
        if (service == null) {
            return;
        }
        app.startService(new Intent(NEW_TOKEN)
                .setComponent(new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name))
                .putExtra("token", token));
    }

    private static String randomText(int bytes) {
        byte[] data = new byte[bytes];
        new SecureRandom().nextBytes(data);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }
}
