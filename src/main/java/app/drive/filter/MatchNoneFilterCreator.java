package app.drive.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class MatchNoneFilterCreator implements Parcelable.Creator<MatchNoneFilter> {
    @Override
    public MatchNoneFilter createFromParcel(Parcel in) {
        // The object has no fields of its own; any that a newer writer added are skipped.
        int end = SafeParcelReader.validateObjectHeader(in);
        while (in.dataPosition() < end) {
            SafeParcelReader.skipUnknownField(in, SafeParcelReader.readHeader(in));
        }
        SafeParcelReader.ensureAtEnd(in, end);
        return new MatchNoneFilter();
    }

    @Override
    public MatchNoneFilter[] newArray(int size) {
        return new MatchNoneFilter[size];
    }
}
