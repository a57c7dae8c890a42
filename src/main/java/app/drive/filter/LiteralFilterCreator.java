/*
 * Rebuilds a LiteralFilter from a safe-parcel. The object header gives the position where the
 * object ends, and fields are read up to that point. Field 1 becomes the literal text and every
 * other field is skipped by its recorded size.
 */
package app.drive.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class LiteralFilterCreator implements Parcelable.Creator<LiteralFilter> {
    @Override
    public LiteralFilter createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        String value = null;
        while (in.dataPosition() < end) {
            int field = SafeParcelReader.readHeader(in);
            // With no field 1 the value stays null, so the filter is built with a null literal; a
            // repeated field 1 overwrites the earlier one.
            if (SafeParcelReader.getFieldId(field) != 1) {
                SafeParcelReader.skipUnknownField(in, field);
            } else {
                value = SafeParcelReader.createString(in, field);
            }
        }
        // Fails when reading did not stop exactly at the end the header gave.
        SafeParcelReader.ensureAtEnd(in, end);
        return new LiteralFilter(value);
    }

    @Override
    public LiteralFilter[] newArray(int size) {
        return new LiteralFilter[size];
    }
}
