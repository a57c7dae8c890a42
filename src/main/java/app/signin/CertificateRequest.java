/*
 * Carries a calling package name and a flag across a binder as a safe-parcel object. writeToParcel
 * puts the name in field 1 and the flag in field 2 inside one object header. CREATOR reads them
 * back by field id, so the ids on both sides must stay matched. Unknown fields are skipped, and a
 * missing field leaves null or false.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.parcel.ParcelableBase;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Asks whether a calling package's certificate is one of the platform's trusted ones.
 */
public class CertificateRequest extends ParcelableBase {
    public final String callingPackage;
    public final boolean allowTestKeys;

    public CertificateRequest(String callingPackage, boolean allowTestKeys) {
        this.callingPackage = callingPackage;
        this.allowTestKeys = allowTestKeys;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The returned start position is where finishObjectHeader later writes the object's
        // length, so the two calls must bracket every field.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        // With false, a null package is left out rather than written as a null field, and the
        // reader then leaves callingPackage null.
        SafeParcelWriter.writeString(dest, 1, callingPackage, false);
        SafeParcelWriter.writeBoolean(dest, 2, allowTestKeys);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Parcelable.Creator<CertificateRequest> CREATOR = new Parcelable.Creator<CertificateRequest>() {
        @Override
        public CertificateRequest createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String callingPackage = null;
            boolean allowTestKeys = false;
            // Fields may arrive in any order, a repeated id overwrites the earlier value, and the
            // loop stops at the end the header gave.
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        callingPackage = SafeParcelReader.createString(in, header);
                        break;
                    case 2:
                        allowTestKeys = SafeParcelReader.readBoolean(in, header);
                        break;
                    // An unknown id is skipped by its recorded size, so a writer that adds fields
                    // can still be read here.
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                }
            }
            // Fails when the last field did not end exactly where the header said the object ends.
            SafeParcelReader.ensureAtEnd(in, end);
            return new CertificateRequest(callingPackage, allowTestKeys);
        }

        @Override
        public CertificateRequest[] newArray(int size) {
            return new CertificateRequest[size];
        }
    };
}
