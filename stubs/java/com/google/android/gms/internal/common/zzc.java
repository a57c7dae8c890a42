// Stand-in for Google Play services' parcel helper (internal.common): typed values in binder calls.
package com.google.android.gms.internal.common;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public class zzc {
    /** 0 for null, else 1 and the object. */
    public static void zza(Parcel p, Parcelable value) {
        if (value == null) {
            p.writeInt(0);
        } else {
            p.writeInt(1);
            value.writeToParcel(p, 0);
        }
    }

    public static void zza(Parcel p, IInterface value) {
        p.writeStrongBinder(value == null ? null : value.asBinder());
    }

    public static boolean zza(Parcel p) {
        return p.readInt() != 0;
    }
}
