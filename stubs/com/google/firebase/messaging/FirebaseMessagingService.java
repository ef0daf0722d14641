// Stand-in for the Firebase Cloud Messaging service base class. The callbacks the app overrides
// under short names are a(String) sent, a(String, Exception) send error and a() messages
// deleted. A start with a new token (from the instance-ID stand-in) is passed to onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

public abstract class FirebaseMessagingService extends Service {

    /** A message was received. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** A new registration token was made. */
    public void onNewToken(String token) {
    }

    /** An upstream message was sent. */
    public void a(String msgId) {
    }

    /** An upstream message could not be sent. */
    public void a(String msgId, Exception e) {
    }

    /** Messages were deleted on the server. */
    public void a() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only new-token starts are handled; message intents, which FCM turns into
        // onMessageReceived calls, are dropped here.
        if (intent != null && FirebaseInstanceId.NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
