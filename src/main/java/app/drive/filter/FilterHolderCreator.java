/*
 * Rebuilds a FilterHolder from a parcel in which each filter kind has its own field id, from 1 for
 * ComparisonFilter through 9 for MatchNoneFilter. Each recognised id is decoded with that filter
 * class's CREATOR and unknown ids are skipped. After ensureAtEnd, all nine slots are passed to the
 * FilterHolder constructor in id order.
 */
package app.drive.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.drive.query.internal.FilterHolder;

public final class FilterHolderCreator implements Parcelable.Creator {
    
    @Override
    public Object createFromParcel(Parcel source) {
        int start = SafeParcelReader.validateObjectHeader(source);
        // Every slot starts null and is set only when its id appears, so a parcel that carries one
        // filter leaves the other eight null.
        ComparisonFilter<?> comparisonFilter = null;
        FieldOnlyFilter fieldOnlyFilter = null;
        LogicalFilter logicalFilter = null;
        NotFilter notFilter = null;
        CollectionFilter<?> collectionFilter = null;
        MatchAllFilter matchAllFilter = null;
        ValueFilter<?> valueFilter = null;
        LiteralFilter literalFilter = null;
        MatchNoneFilter matchNoneFilter = null;
        while (source.dataPosition() < start) {
            int fieldStart = SafeParcelReader.readHeader(source);
            switch (SafeParcelReader.getFieldId(fieldStart)) {
                case 1:
                    // ComparisonFilter.CREATOR is declared as the raw ComparisonFilterCreator, so
                    // the result needs a cast; ids 5 and 7 need one for the same reason.
                    comparisonFilter = (ComparisonFilter<?>) SafeParcelReader.createParcelable(source, fieldStart, ComparisonFilter.CREATOR);
                    continue;
                case 2:
                    // FieldOnlyFilter.CREATOR is typed Parcelable.Creator<FieldOnlyFilter>, so no
                    // cast is needed; ids 3, 4, 6, 8 and 9 work the same way.
                    fieldOnlyFilter = SafeParcelReader.createParcelable(source, fieldStart, FieldOnlyFilter.CREATOR);
                    continue;
                case 3:
                    logicalFilter = SafeParcelReader.createParcelable(source, fieldStart, LogicalFilter.CREATOR);
                    continue;
                case 4:
                    notFilter = SafeParcelReader.createParcelable(source, fieldStart, NotFilter.CREATOR);
                    continue;
                case 5:
                    collectionFilter = (CollectionFilter<?>) SafeParcelReader.createParcelable(source, fieldStart, CollectionFilter.CREATOR);
                    continue;
                case 6:
                    matchAllFilter = SafeParcelReader.createParcelable(source, fieldStart, MatchAllFilter.CREATOR);
                    continue;
                case 7:
                    valueFilter = (ValueFilter<?>) SafeParcelReader.createParcelable(source, fieldStart, ValueFilter.CREATOR);
                    continue;
                case 8:
                    literalFilter = SafeParcelReader.createParcelable(source, fieldStart, LiteralFilter.CREATOR);
                    continue;
                case 9:
                    matchNoneFilter = SafeParcelReader.createParcelable(source, fieldStart, MatchNoneFilter.CREATOR);
                    continue;
                default:
                    // Skipping moves past the unknown field's payload, so later known ids are
                    // still read.
                    SafeParcelReader.skipUnknownField(source, fieldStart);
            }
        }
        SafeParcelReader.ensureAtEnd(source, start);
        // If an id is repeated, only the last filter read for it is passed on.
        return new FilterHolder(comparisonFilter, fieldOnlyFilter, logicalFilter, notFilter, collectionFilter, matchAllFilter, valueFilter, literalFilter, matchNoneFilter);
    }
    
    @Override
    public Object[] newArray(int size) {
        return new FilterHolder[size];
    }
}
