/*
 * Rebuilds a ScopeRequest from a safe-parcel. Three int fields (ids 1 to 3) and a typed Scope
 * array (id 4) are read in whatever order they appear, until the end given by the object header,
 * and other ids are skipped. Missing fields leave 0 or a null array.
 */
package app.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ScopeRequestCreator implements Parcelable.Creator<ScopeRequest> {
    @Override
    public ScopeRequest createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        int version = 0;
        int clientVersion = 0;
        int extraFlags = 0;
        Scope[] scopes = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    clientVersion = SafeParcelReader.readInt(in, header);
                    break;
                case 3:
                    extraFlags = SafeParcelReader.readInt(in, header);
                    break;
                case 4:
                    // The array is built with Scope.CREATOR, one element per entry written in the
                    // parcel.
                    scopes = SafeParcelReader.createTypedArray(in, header, Scope.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
            }
        }
        // Rejects a parcel whose last field does not end exactly at the declared end.
        SafeParcelReader.ensureAtEnd(in, end);
        return new ScopeRequest(version, clientVersion, extraFlags, scopes);
    }

    @Override
    public ScopeRequest[] newArray(int size) {
        return new ScopeRequest[size];
    }
}
