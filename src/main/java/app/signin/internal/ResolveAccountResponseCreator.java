/*
 * Rebuilds a ResolveAccountResponse from a safe-parcel by walking its tagged fields up to the end
 * the object header gives. The ids are 1 version, 2 an account accessor binder, 3 the connection
 * outcome, and 4 and 5 two flags. Unknown ids are skipped, and anything not present stays 0, null
 * or false.
 */
package app.signin.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.signin.ConnectionOutcome;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResolveAccountResponseCreator implements Parcelable.Creator<ResolveAccountResponse> {
    @Override
    public ResolveAccountResponse createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        int version = 0;
        IBinder accessor = null;
        ConnectionOutcome outcome = null;
        boolean resolved = false;
        boolean saved = false;
        // skipUnknownField advances past any field not listed, so the loop always moves forward
        // toward end, whatever the order of the fields.
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    accessor = SafeParcelReader.readIBinder(in, header);
                    break;
                case 3:
                    outcome = SafeParcelReader.createParcelable(in, header, ConnectionOutcome.CREATOR);
                    break;
                case 4:
                    resolved = SafeParcelReader.readBoolean(in, header);
                    break;
                case 5:
                    saved = SafeParcelReader.readBoolean(in, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
            }
        }
        // Throws unless reading stopped exactly at end, so a short or overlong object is rejected.
        SafeParcelReader.ensureAtEnd(in, end);
        return new ResolveAccountResponse(version, accessor, outcome, resolved, saved);
    }

    @Override
    public ResolveAccountResponse[] newArray(int size) {
        return new ResolveAccountResponse[size];
    }
}
