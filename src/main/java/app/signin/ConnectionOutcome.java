/*
 * Compares outcomes by code, resolution and message together. writeToParcel writes a constant 1 in
 * field 1, then the code, resolution and message in fields 2 to 4. CREATOR reads back only fields
 * 2 to 4 and skips field 1 along with any unknown field, so the constant never reaches the object.
 */
package app.signin;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import app.common.parcel.ParcelableBase;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Objects;

/**
 * Outcome of connecting to a platform service: a status code, an optional resolution and a
 * message. Codes: 0 success, 1 service missing, 2 update required, 3 disabled, 16 unavailable.
 */
public class ConnectionOutcome extends ParcelableBase {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int API_UNAVAILABLE = 16;

    public final int statusCode;
    public final PendingIntent resolution;
    public final String message;

    public ConnectionOutcome(int statusCode) {
        // The short form for outcomes with no resolution and no message; for example, new
        // ConnectionOutcome(0) is a plain success.
        this(statusCode, null, null);
    }

    public ConnectionOutcome(int statusCode, PendingIntent resolution, String message) {
        this.statusCode = statusCode;
        this.resolution = resolution;
        this.message = message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConnectionOutcome)) return false;
        ConnectionOutcome other = (ConnectionOutcome) o;
        // Objects.equals accepts nulls, so two outcomes that carry only a code are equal when
        // their codes match.
        return statusCode == other.statusCode && Objects.equals(resolution, other.resolution)
                && Objects.equals(message, other.message);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the three fields that equals compares, so equal outcomes get equal hash
        // codes.
        return Objects.hash(statusCode, resolution, message);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        // Field 1 always holds 1, and the reader below skips it as unknown.
        SafeParcelWriter.writeInt(dest, 1, 1);
        SafeParcelWriter.writeInt(dest, 2, statusCode);
        // With false, a null resolution is left out rather than written as a null field; the
        // message is handled the same way on the next line.
        SafeParcelWriter.writeParcelable(dest, 3, resolution, flags, false);
        SafeParcelWriter.writeString(dest, 4, message, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Parcelable.Creator<ConnectionOutcome> CREATOR = new Parcelable.Creator<ConnectionOutcome>() {
        @Override
        public ConnectionOutcome createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            // Defaults to 0, so a parcel that has no field 2 reads back as SUCCESS.
            int statusCode = 0;
            PendingIntent resolution = null;
            String message = null;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 2:
                        statusCode = SafeParcelReader.readInt(in, header);
                        break;
                    case 3:
                        // The resolution is rebuilt from its nested parcel with PendingIntent's
                        // own creator.
                        resolution = SafeParcelReader.createParcelable(in, header, PendingIntent.CREATOR);
                        break;
                    case 4:
                        message = SafeParcelReader.createString(in, header);
                        break;
                    default:
                        // Field 1 and any field added by a newer writer end up here and are
                        // skipped by their recorded size.
                        SafeParcelReader.skipUnknownField(in, header);
                }
            }
            // Fails when reading did not end exactly at the object end that the header recorded.
            SafeParcelReader.ensureAtEnd(in, end);
            return new ConnectionOutcome(statusCode, resolution, message);
        }

        @Override
        public ConnectionOutcome[] newArray(int size) {
            return new ConnectionOutcome[size];
        }
    };
}
