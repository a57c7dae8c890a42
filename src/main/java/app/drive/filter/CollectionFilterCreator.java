/*
 * Rebuilds a CollectionFilter from the parcel form that CollectionFilter.writeToParcel produces.
 * It reads field headers up to the object's end offset, keeps the MetadataBundle from id 1 and
 * skips any other id. ensureAtEnd checks the position before the filter is constructed.
 */
package app.drive.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;

public final class CollectionFilterCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        int begin = SafeParcelReader.validateObjectHeader(in);

        // Stays null if id 1 never appears, and the filter is then built from null; a repeated id
        // 1 overwrites the earlier bundle.
        MetadataBundle metadata = null;
        while (in.dataPosition() < begin) {
            int field = SafeParcelReader.readHeader(in);
            if (SafeParcelReader.getFieldId(field) != 1) {
                SafeParcelReader.skipUnknownField(in, field);
            } else {
                metadata = SafeParcelReader.createParcelable(in, field, MetadataBundle.CREATOR);
            }
        }

        SafeParcelReader.ensureAtEnd(in, begin);
        return new CollectionFilter(metadata);
    }

    @Override
    public Object[] newArray(int size) {
        return new CollectionFilter[size];
    }
}
