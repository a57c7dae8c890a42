// Stand-in for Google Play services' InstantApps.
package com.google.android.gms.common.wrappers;

import android.content.Context;

public final class InstantApps {
    public static boolean isInstantApp(Context context) {
        return context.getPackageManager().isInstantApp();
    }
}
