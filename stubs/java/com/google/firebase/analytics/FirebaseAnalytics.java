// Stand-in for Firebase Analytics' FirebaseAnalytics (shrunk member names as the code calls them).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzag;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** The measurement service that the calls go to. */
    public final zzag a = new zzag();
    public String appInstanceId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /** Sets the cached app instance id (null clears it). */
    public void b(String id) {
        appInstanceId = id;
    }

    /** Logs an event. */
    public void a(String name, Bundle params) {
        a.logEvent(name, params);
    }
}
