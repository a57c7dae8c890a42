// Stand-in for Google Play services' parcel helper (internal.base): typed values in binder calls.
package com.google.android.gms.internal.base;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public class zac {
    /** 0 for null, else 1 and the object. */
    public static void zaa(Parcel p, Parcelable value) {
        if (value == null) {
            p.writeInt(0);
        } else {
            p.writeInt(1);
            value.writeToParcel(p, 0);
        }
    }

    public static void zaa(Parcel p, IInterface value) {
        p.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
