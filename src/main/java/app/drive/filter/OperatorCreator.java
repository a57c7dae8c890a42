/*
 * Rebuilds an Operator from a safe-parcel. Field 1 is read as the operator's name and any other
 * field is skipped, up to the end that the object header gives.
 */
package app.drive.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class OperatorCreator implements Parcelable.Creator<Operator> {
    @Override
    public Operator createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        String name = null;
        while (in.dataPosition() < end) {
            int field = SafeParcelReader.readHeader(in);
            if (SafeParcelReader.getFieldId(field) != 1) {
                SafeParcelReader.skipUnknownField(in, field);
            } else {
                // If field 1 appears more than once, the last one wins, since each read overwrites
                // name.
                name = SafeParcelReader.createString(in, field);
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        // With no field 1 the operator gets a null name, which FilterStringVisitor prints as
        // "null".
        return new Operator(name);
    }

    @Override
    public Operator[] newArray(int size) {
        return new Operator[size];
    }
}
