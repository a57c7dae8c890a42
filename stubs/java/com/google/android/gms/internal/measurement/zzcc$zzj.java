// Stand-in for the measurement SDK's proto message of one filter's recorded timestamps (index, seconds list).
package com.google.android.gms.internal.measurement;

import c.c.a.c.m.o.s4;

public final class zzcc$zzj extends zzib<zzcc$zzj> {
    /** Presence bits: 1 index. */
    public int zzc;
    public int zzd;
    public s4 zze = zzib.emptyLongList();

    public static zzib.a<zzcc$zzj> zze() {
        return new zzib.a<>(new zzcc$zzj());
    }

    @Override
    void freeze() {
        zzib.freeze(zze);
    }
}
