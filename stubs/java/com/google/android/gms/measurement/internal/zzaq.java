// Stand-in for the measurement SDK's per-app flag names.
package com.google.android.gms.measurement.internal;

public final class zzaq {
    /** Recorded timestamps of a filter are kept once per second and reset with the filter. */
    public static final String g0 = "measurement.audience.unique_recorded_seconds";
}
