// Stand-in for the analytics measurement service behind FirebaseAnalytics (shrunk names): keeps what is logged.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class zzag {
    /** Runs the queued measurement tasks (here at once, on the calling thread). */
    public final Executor c = Runnable::run;
    public final List<String> events = new ArrayList<>();
    public final Map<String, Object> userProperties = new HashMap<>();
    public String userId;
    public boolean collectionEnabled = true;

    /** Sets a user property (origin, name, value, from the app's own code). */
    public synchronized void f(String origin, String name, Object value, boolean fromApp) {
        userProperties.put(name, value);
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (!collectionEnabled) return;
        StringBuilder line = new StringBuilder(name);
        for (String key : new java.util.TreeSet<>(params.keySet())) line.append(' ').append(key).append('=').append(params.get(key));
        events.add(line.toString());
    }

    public synchronized void reset() {
        events.clear();
        userProperties.clear();
        userId = null;
    }
}
