// Stand-in for Firebase Cloud Messaging's RemoteMessage (shrunk field names a = bundle, b = data).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public class RemoteMessage {
    public Bundle a;
    public Map<String, String> b;

    public RemoteMessage(Bundle bundle) {
        this.a = bundle != null ? bundle : new Bundle();
    }
}
