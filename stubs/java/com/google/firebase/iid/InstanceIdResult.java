// Stand-in for Firebase Instance ID's InstanceIdResult (shrunk getToken() = a()).
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    public InstanceIdResult(String token) {
        this.token = token;
    }

    public String a() {
        return token;
    }
}
