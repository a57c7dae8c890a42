// Stand-in for a measurement SDK feature flag (compiled-in switch, on by default).
package com.google.android.gms.internal.measurement;

public final class zzna {
    public static boolean a = true;

    public static boolean zzb() {
        return a;
    }
}
