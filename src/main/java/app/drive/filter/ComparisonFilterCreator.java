/*
 * Reconstructs a ComparisonFilter from a parcel. It loops over field headers until it reaches the
 * end offset returned by validateObjectHeader. It takes the Operator from id 1 and the
 * MetadataBundle from id 2, and skips other ids so that unknown fields do not stop the read.
 */
package app.drive.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;

public final class ComparisonFilterCreator implements Parcelable.Creator {
    
    @Override
    public Object createFromParcel(Parcel source) {
        int start = SafeParcelReader.validateObjectHeader(source);
        Operator operator = null;
        MetadataBundle metadata = null;
        while (source.dataPosition() < start) {
            int fieldStart = SafeParcelReader.readHeader(source);
            switch (SafeParcelReader.getFieldId(fieldStart)) {
                case 1:
                    operator = SafeParcelReader.createParcelable(source, fieldStart, Operator.CREATOR);
                    // continue jumps straight to the next header; only unmatched ids reach
                    // skipUnknownField.
                    continue;
                case 2:
                    metadata = SafeParcelReader.createParcelable(source, fieldStart, MetadataBundle.CREATOR);
                    continue;
                default:
                    SafeParcelReader.skipUnknownField(source, fieldStart);
            }
        }
        SafeParcelReader.ensureAtEnd(source, start);
        // Either argument is null if its id was missing, and a repeated id keeps only the last
        // value read.
        return new ComparisonFilter<>(operator, metadata);
    }
    
    @Override
    public Object[] newArray(int size) {
        return new ComparisonFilter[size];
    }
}
