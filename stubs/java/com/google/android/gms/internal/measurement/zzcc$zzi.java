// Stand-in for the measurement SDK's proto message of audience filter results (bit words, timestamps).
package com.google.android.gms.internal.measurement;

import c.c.a.c.m.o.q3;
import c.c.a.c.m.o.s4;
import c.c.a.c.m.o.v4;

public final class zzcc$zzi extends zzib<zzcc$zzi> {
    /** Result bits and evaluated bits, as 64-bit words. */
    public s4 zzc = zzib.emptyLongList();
    public s4 zzd = zzib.emptyLongList();
    public v4<zzcc$zzb> zze = zzib.emptyList();
    public v4<zzcc$zzj> zzf = zzib.emptyList();

    public static zzcc$zzi.a zzi() {
        return new zzcc$zzi.a();
    }

    @Override
    void freeze() {
        zzib.freeze(zzc);
        zzib.freeze(zzd);
        zzib.freeze(zze);
        zzib.freeze(zzf);
    }

    public static final class a extends zzib.a<zzcc$zzi> {
        a() {
            super(new zzcc$zzi());
        }

        private void writable() {
            if (c_4) {
                j();
                c_4 = false;
            }
        }

        /** Adds result bit words. */
        public a p(Iterable<Long> values) {
            writable();
            if (!b.zzc.a()) b.zzc = zzib.k(b.zzc);
            q3.h(values, b.zzc);
            return this;
        }

        /** Adds evaluated bit words. */
        public a n(Iterable<Long> values) {
            writable();
            if (!b.zzd.a()) b.zzd = zzib.k(b.zzd);
            q3.h(values, b.zzd);
            return this;
        }
    }
}
