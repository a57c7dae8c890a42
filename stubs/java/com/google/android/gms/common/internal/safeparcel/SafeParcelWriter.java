// Stand-in for Google Play services' SafeParcelWriter: writes fields as (header, payload) with field ids and sizes.
package com.google.android.gms.common.internal.safeparcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class SafeParcelWriter {
    /** Field id that marks a whole object; its size follows as an int. */
    static final int OBJECT_HEADER = 20293;

    private SafeParcelWriter() {
    }

    /** Short header: size in the high 16 bits, id in the low 16 bits. */
    private static void writeHeader(Parcel p, int id, int size) {
        p.writeInt((size << 16) | id);
    }

    /** Long header: 0xFFFF marker plus id, then a size placeholder filled in by finish. */
    private static int begin(Parcel p, int id) {
        p.writeInt(0xFFFF0000 | id);
        p.writeInt(0);
        return p.dataPosition();
    }

    private static void finish(Parcel p, int start) {
        int end = p.dataPosition();
        p.setDataPosition(start - 4);
        p.writeInt(end - start);
        p.setDataPosition(end);
    }

    public static int beginObjectHeader(Parcel p) {
        return begin(p, OBJECT_HEADER);
    }

    public static void finishObjectHeader(Parcel p, int start) {
        finish(p, start);
    }

    public static void writeInt(Parcel p, int id, int value) {
        writeHeader(p, id, 4);
        p.writeInt(value);
    }

    public static void writeBoolean(Parcel p, int id, boolean value) {
        writeHeader(p, id, 4);
        p.writeInt(value ? 1 : 0);
    }

    public static void writeString(Parcel p, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) writeHeader(p, id, 0);
            return;
        }
        int start = begin(p, id);
        p.writeString(value);
        finish(p, start);
    }

    public static void writeIBinder(Parcel p, int id, IBinder value, boolean writeNull) {
        if (value == null) {
            if (writeNull) writeHeader(p, id, 0);
            return;
        }
        int start = begin(p, id);
        p.writeStrongBinder(value);
        finish(p, start);
    }

    public static void writeParcelable(Parcel p, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) writeHeader(p, id, 0);
            return;
        }
        int start = begin(p, id);
        value.writeToParcel(p, flags);
        finish(p, start);
    }

    public static <T extends Parcelable> void writeTypedList(Parcel p, int id, List<T> values, boolean writeNull) {
        if (values == null) {
            if (writeNull) writeHeader(p, id, 0);
            return;
        }
        int start = begin(p, id);
        p.writeInt(values.size());
        for (T value : values) writeItem(p, value, 0);
        finish(p, start);
    }

    public static <T extends Parcelable> void writeTypedArray(Parcel p, int id, T[] values, int flags, boolean writeNull) {
        if (values == null) {
            if (writeNull) writeHeader(p, id, 0);
            return;
        }
        int start = begin(p, id);
        p.writeInt(values.length);
        for (T value : values) writeItem(p, value, flags);
        finish(p, start);
    }

    /** One element as Parcel.createTyped* reads it: 0 for null, else 1 and the object. */
    private static void writeItem(Parcel p, Parcelable value, int flags) {
        if (value == null) {
            p.writeInt(0);
        } else {
            p.writeInt(1);
            value.writeToParcel(p, flags);
        }
    }
}
