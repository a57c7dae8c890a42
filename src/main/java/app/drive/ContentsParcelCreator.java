/*
 * Rebuilds a ContentsParcel from SafeParcel data by reading tagged fields until the end position
 * the object header declared, then calling the constructor.
 */
package app.drive;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.drive.DriveId;

public final class ContentsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ParcelFileDescriptor parcelFileDescriptor = null;
        int mode = 0;
        DriveId driveId = null;
        String title = null;
        boolean enabled = false;
        int access = 0;
        // Fields may arrive in any order and any may be absent; an absent field keeps its starting
        // value, so a parcel without id 7 yields enabled false and one without id 2 a null
        // descriptor.
        while (parcel.dataPosition() < end) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 2:
                    parcelFileDescriptor = SafeParcelReader.createParcelable(parcel, readHeader, ParcelFileDescriptor.CREATOR);
                    break;
                case 3:
                    mode = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 4:
                    access = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 5:
                    driveId = SafeParcelReader.createParcelable(parcel, readHeader, DriveId.CREATOR);
                    break;
                case 7:
                    enabled = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 8:
                    title = SafeParcelReader.createString(parcel, readHeader);
                    break;
                default:
                    // Ids this reader does not handle, such as 6, are skipped by their recorded
                    // size so the loop stays aligned on the next header.
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        // Throws if reading ran past the end the header declared, instead of returning an object
        // built from misaligned data.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ContentsParcel(parcelFileDescriptor, mode, access, driveId, enabled, title);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ContentsParcel[i];
    }
}
