// Stand-in for the measurement SDK's proto message of one filter's latest timestamp (index, seconds).
package com.google.android.gms.internal.measurement;

public final class zzcc$zzb extends zzib<zzcc$zzb> {
    /** Presence bits: 1 index, 2 timestamp. */
    public int zzc;
    public int zzd;
    public long zze;

    public static zzib.a<zzcc$zzb> zze() {
        return new zzib.a<>(new zzcc$zzb());
    }
}
