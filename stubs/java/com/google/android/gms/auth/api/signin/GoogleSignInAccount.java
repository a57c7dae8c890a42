// Stand-in for Google Play services' GoogleSignInAccount: a parcelable signed-in account (id and email).
package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class GoogleSignInAccount implements Parcelable {
    public final String a;
    public final String b;

    public GoogleSignInAccount(String id, String email) {
        this.a = id;
        this.b = email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes only id and email; the real account also parcels its token, names, photo, scopes
        // and other fields, which the reader below would skip as unknown ids.
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, 3);
        SafeParcelWriter.writeString(out, 2, a, false);
        SafeParcelWriter.writeString(out, 4, b, false);
        SafeParcelWriter.finishObjectHeader(out, start);
    }

    public static final Parcelable.Creator<GoogleSignInAccount> CREATOR = new Parcelable.Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String id = null;
            String email = null;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 2:
                        id = SafeParcelReader.createString(in, header);
                        break;
                    case 4:
                        email = SafeParcelReader.createString(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new GoogleSignInAccount(id, email);
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };
}
