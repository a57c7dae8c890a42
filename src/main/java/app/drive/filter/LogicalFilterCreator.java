/*
 * Restores a LogicalFilter from its parcel form. A header loop runs up to the end offset from
 * validateObjectHeader, taking the Operator from id 1 and a typed list of FilterHolder from id 2
 * and skipping other ids. ensureAtEnd runs before the filter is built through the list
 * constructor.
 */
package app.drive.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.drive.query.internal.FilterHolder;

import java.util.List;

public final class LogicalFilterCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        int begin = SafeParcelReader.validateObjectHeader(in);

        Operator operator = null;
        List<FilterHolder> filters = null;
        while (in.dataPosition() < begin) {
            int field = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(field)) {
                case 1:
                    operator = SafeParcelReader.createParcelable(in, field, Operator.CREATOR);
                    // break only leaves the switch; the while loop then reads the next header.
                    break;
                case 2:
                    filters = SafeParcelReader.createTypedList(in, field, FilterHolder.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, field);
            }
        }

        SafeParcelReader.ensureAtEnd(in, begin);
        // A missing id leaves operator or filters null in the new filter.
        return new LogicalFilter(operator, filters);
    }

    @Override
    public Object[] newArray(int size) {
        return new LogicalFilter[size];
    }
}
