/*
 * Reads a ValueFilter back from a parcel. It loops over headers until the end offset given by
 * validateObjectHeader, keeps the MetadataBundle under id 1 and skips all other ids. It checks the
 * final position with ensureAtEnd before constructing the filter.
 */
package app.drive.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;

public final class ValueFilterCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel in) {
        int begin = SafeParcelReader.validateObjectHeader(in);

        MetadataBundle metadata = null;
        while (in.dataPosition() < begin) {
            int field = SafeParcelReader.readHeader(in);
            if (SafeParcelReader.getFieldId(field) != 1) {
                SafeParcelReader.skipUnknownField(in, field);
            } else {
                // A repeated id 1 replaces the earlier bundle; if id 1 is absent, null reaches the
                // constructor.
                metadata = SafeParcelReader.createParcelable(in, field, MetadataBundle.CREATOR);
            }
        }

        SafeParcelReader.ensureAtEnd(in, begin);
        return new ValueFilter(metadata);
    }

    @Override
    public Object[] newArray(int size) {
        return new ValueFilter[size];
    }
}
