// Stand-in for Firebase Instance ID (shrunk getInstanceId() = g()); the token is made on this device.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> g() {
        return new Task<>(new InstanceIdResult(token), null);
    }
}
