// Stand-in for the measurement SDK's audience-filter-state proto message (id, new-audience flag, current and previous data).
package com.google.android.gms.internal.measurement;

public final class zzcc$zza extends zzib<zzcc$zza> {
    /** Presence bits: 1 id, 2 current data, 4 previous data, 8 new audience. */
    public int zzc;
    public int zzd;
    public zzcc$zzi zze;
    public zzcc$zzi zzf;
    public boolean zzg;

    public static zzib.a<zzcc$zza> zzh() {
        return new zzib.a<>(new zzcc$zza());
    }

    /** Sets the current data. */
    public static void r(zzcc$zza message, zzcc$zzi data) {
        message.zze = data;
        message.zzc |= 2;
    }

    /** Sets the previous data. */
    public static void t(zzcc$zza message, zzcc$zzi data) {
        message.zzf = data;
        message.zzc |= 4;
    }
}
