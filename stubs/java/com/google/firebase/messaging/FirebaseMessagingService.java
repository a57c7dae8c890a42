// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (no connection to any server).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A plain Service: a delivered message intent becomes onMessageReceived, a new token becomes h(token). */
public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {}

    /** The shrunk name of onNewToken. */
    public void h(String token) {}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        } else if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            h(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
