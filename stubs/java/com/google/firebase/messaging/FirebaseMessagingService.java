/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService of Firebase Cloud Messaging
 * (the client needs Google Play services and Google's push server, neither of which is here).
 * A Service whose onMessageReceived and onNewToken the subclass overrides; the host side (tests)
 * delivers a push by building a RemoteMessage and calling onMessageReceived, and a new token by
 * calling onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each push delivered to the app. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when the registration token of this app instance is created or changed. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
