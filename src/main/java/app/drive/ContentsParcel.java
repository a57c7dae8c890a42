/*
 * Holds a file descriptor, two int codes, a flag, a DriveId and a title, and writes them in
 * SafeParcel format for ContentsParcelCreator to read back. The field ids written here must stay
 * in step with the ids that creator switches on.
 */
package app.drive;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import app.common.parcel.ParcelableBase;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.drive.DriveId;

public class ContentsParcel extends ParcelableBase {
    public static final Parcelable.Creator<ContentsParcel> CREATOR = new ContentsParcelCreator();
    public final ParcelFileDescriptor descriptor;
    public final int mode;
    public final boolean enabled;
    public final int access;
    public final DriveId driveId;
    public final String title;

    public ContentsParcel(ParcelFileDescriptor descriptor, int mode, int access, DriveId driveId, boolean enabled, String title) {
        this.descriptor = descriptor;
        this.mode = mode;
        this.access = access;
        this.driveId = driveId;
        this.enabled = enabled;
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The returned position lets finishObjectHeader go back and fill in the object's total
        // size once all fields are written.
        int header = SafeParcelWriter.beginObjectHeader(out);
        // With the last argument false, a null descriptor, DriveId or title is left out of the
        // parcel entirely, so the reader keeps its null default.
        SafeParcelWriter.writeParcelable(out, 2, this.descriptor, flags, false);
        SafeParcelWriter.writeInt(out, 3, this.mode);
        SafeParcelWriter.writeInt(out, 4, this.access);
        SafeParcelWriter.writeParcelable(out, 5, this.driveId, flags, false);
        SafeParcelWriter.writeBoolean(out, 7, this.enabled);
        SafeParcelWriter.writeString(out, 8, this.title, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
