package com.solsatra.android.GloftLBPH.GoogleFirebase;

import android.content.Context;
import android.os.Bundle;

import c.c.a.c.m.o.n;
import c.c.a.c.m.o.o;
import c.c.a.c.m.o.p;

import com.google.android.gms.internal.measurement.zzag;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static wrapper around one FirebaseAnalytics instance. Every call does nothing until Init has
 * stored an instance, and most failures are swallowed so callers never see them.
 */
public class GoogleFirebaseUtils {
    public static final String[] prefixes = {"firebase_","google_","ga_"};
    public static Context appContext = null;
    public static FirebaseAnalytics analytics = null;
    /**
     * Only a cache of the last IsInitialized result; analytics != null is the real test.
     */
    public static Boolean initialized = false;

    static public void ResetAnalyticsDataFirebase() {
        if(!IsInitialized())
            return;
        try
        {
            analytics.b(null);
            // Reset the collected analytics data on the measurement executor.
            zzag measurement = analytics.a;
            o resetTask = new o(measurement);
            measurement.c.execute(resetTask);
        } catch (Exception ignored) {}
    }

    /**
     * Unlike the other setters, nothing here is caught, so an exception from queuing the task
     * reaches the caller.
     */
    static public void SetAnalyticsCollectionEnabled(boolean enabled) {
        if(!IsInitialized())
            return;
        zzag measurement = analytics.a;
        p enableTask = new p(measurement, enabled);
        measurement.c.execute(enableTask);
    }

    static public void SetUserId(String id) {
        try {
            if(!IsInitialized())
                return;

            zzag measurement = analytics.a;
            n userIdTask = new n(measurement, id);
            measurement.c.execute(userIdTask);
            // This is the same call SetUserProperty makes, here with the key "uid".
            analytics.a.f(null, "uid", id, false);
        } catch (Exception ignored) {}
    }
    static public void SetUserProperty(String key, String value) {
        // Reserved prefixes are rejected before the init check. A null key throws here, outside
        // the try.
        if(ContainsPrefixes(key))
            return;
        try {
            if(!IsInitialized())
                return;

            analytics.a.f(null, key, value, false);
        } catch (Exception ignored) {}
    }
    /**
     * Case-sensitive: "ga_level" matches, "GA_level" does not.
     */
    static public boolean ContainsPrefixes(String key) {
        for (String prefix:prefixes) {
            if (key.startsWith(prefix))
                return true;
        }
        return false;
    }
    /**
     * A later call with another context is ignored. If getInstance throws, appContext is still set
     * but analytics stays null, so the next call tries again.
     */
    static public void Init(Context c) {
        if (IsInitialized())
            return;

        try {
            appContext = c;
            analytics = FirebaseAnalytics.getInstance(c);
        }
        catch(Exception ignored)
        {

        }
    }
    static public boolean IsInitialized() {
        initialized = analytics != null;
        return initialized;
    }

    static public void SendDummyEventFirebase() {
        if(!IsInitialized())
            return;
        try
        {
            Bundle params = new Bundle();
            params.putString("Action", "NONE");
            params.putString("Label", "NONE");
            params.putString("Value", "0");
            analytics.a("DUMMY_EVENT_TRACK", params);
        } catch (Exception ignored) {}

    }

    static public void TrackEventFirebase(String id, String data) {
        if(!IsInitialized())
            return;

        try {
            Bundle params = new Bundle();

            // data must be a JSON array of objects. For example, [{"a":1},{"b":"x"}] gives a="1"
            // and b="x", and a repeated key keeps the last value. Malformed input drops the whole
            // event, not just the bad entry.
            if (data != null) {
                JSONArray arr = new JSONArray(data);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    Iterator<String> iter = obj.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        params.putString(key, obj.get(key).toString());
                    }
                }
            }
            analytics.a(id, params);
        } catch (Exception ignored) {}
    }

    static public void TrackEventFirebase(String id, String category, String action, long value) {
        // The long is sent as decimal text, so 42 becomes "42" and Value is always present.
        TrackEventFirebase(id, category, action, String.valueOf(value));
    }
    static public void TrackEventFirebase(String id, String category, String action, String value) {
        if(!IsInitialized())
            return;

        try {
            Bundle params = new Bundle();
            params.putString("Action", category);
            params.putString("Label", action);

            // An empty value leaves out Value, but a null value is still put.
            if (!"".equals(value)) params.putString("Value", value);
            analytics.a(id, params);
        } catch (Exception ignored) {}
    }
}
