/*
 * Reads a FieldOnlyFilter back from a parcel. The loop walks field headers up to the object's end
 * offset, keeps the MetadataBundle found under id 1 and skips every other id. ensureAtEnd then
 * checks the position before the filter is built; if id 1 is absent, the bundle passed is null.
 */
package app.drive.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;

public final class FieldOnlyFilterCreator implements Parcelable.Creator {
    
    @Override
    public Object createFromParcel(Parcel source) {
        int start = SafeParcelReader.validateObjectHeader(source);
        MetadataBundle metadata = null;
        while (source.dataPosition() < start) {
            int fieldStart = SafeParcelReader.readHeader(source);
            if (SafeParcelReader.getFieldId(fieldStart) != 1) {
                SafeParcelReader.skipUnknownField(source, fieldStart);
            } else {
                metadata = SafeParcelReader.createParcelable(source, fieldStart, MetadataBundle.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(source, start);
        return new FieldOnlyFilter(metadata);
    }
    
    @Override
    public Object[] newArray(int size) {
        return new FieldOnlyFilter[size];
    }
}
