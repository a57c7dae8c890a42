// Stand-in for Google Play services' GoogleApiAvailabilityLight: is the services app installed, new enough and on.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GoogleApiAvailabilityLight {
    /** Version code of the services client these classes belong to. */
    public static final int a_4 = 12451000;

    private static final GoogleApiAvailabilityLight INSTANCE = new GoogleApiAvailabilityLight();

    public static GoogleApiAvailabilityLight getInstance() {
        return INSTANCE;
    }

    /** 0 available, 1 missing, 2 update required, 3 disabled. */
    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
        if (info.getLongVersionCode() < minApkVersion) return 2;
        if (info.applicationInfo != null && !info.applicationInfo.enabled) return 3;
        return 0;
    }
}
