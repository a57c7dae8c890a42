// Stand-in for the Play install-referrer library's logging helper.
package com.android.installreferrer.commons;

import android.util.Log;

public final class InstallReferrerCommons {
    public static void logVerbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void logWarn(String tag, String message) {
        Log.w(tag, message);
    }
}
