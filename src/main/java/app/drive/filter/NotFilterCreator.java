/*
 * Reads a NotFilter from a parcel. Headers are read until the end offset, the FilterHolder under
 * id 1 is kept and other ids are skipped. ensureAtEnd checks the position before the filter is
 * built from the holder, which is null if id 1 never appeared.
 */
package app.drive.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.drive.query.internal.FilterHolder;

public final class NotFilterCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        int begin = SafeParcelReader.validateObjectHeader(in);

        FilterHolder filter = null;
        while (in.dataPosition() < begin) {
            int field = SafeParcelReader.readHeader(in);
            if (SafeParcelReader.getFieldId(field) != 1) {
                SafeParcelReader.skipUnknownField(in, field);
            } else {
                filter = SafeParcelReader.createParcelable(in, field, FilterHolder.CREATOR);
            }
        }

        SafeParcelReader.ensureAtEnd(in, begin);
        return new NotFilter(filter);
    }

    @Override
    public Object[] newArray(int size) {
        return new NotFilter[size];
    }
}
