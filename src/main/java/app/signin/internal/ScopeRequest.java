/*
 * Parcelable request carrying a version, a client version, extra flags and an optional Scope
 * array. These are written as SafeParcel fields 1 to 4 and recreated through CREATOR.
 */
package app.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.parcel.ParcelableBase;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class ScopeRequest extends ParcelableBase {

    public static final Parcelable.Creator<ScopeRequest> CREATOR = new ScopeRequestCreator();

    public final int version;

    public final int clientVersion;

    public final int extraFlags;
    
    @Deprecated
    public final Scope[] scopes;

    /**
     * Sets version 1 and leaves scopes null. The four-argument constructor takes every field as
     * given.
     */
    public ScopeRequest(int clientVersion, int extraFlags) {
        version = 1;
        this.clientVersion = clientVersion;
        this.extraFlags = extraFlags;
        scopes = null;
    }

    public ScopeRequest(int version, int clientVersion, int extraFlags, Scope[] scopes) {
        this.version = version;
        this.clientVersion = clientVersion;
        this.extraFlags = extraFlags;
        this.scopes = scopes;
    }
    
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        int baseType = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, version);
        SafeParcelWriter.writeInt(out, 2, clientVersion);
        SafeParcelWriter.writeInt(out, 3, extraFlags);
        // The false argument tells writeTypedArray not to write null, so when scopes is null,
        // field 4 is left out of the parcel instead of being written empty.
        SafeParcelWriter.writeTypedArray(out, 4, scopes, flags, false);
        SafeParcelWriter.finishObjectHeader(out, baseType);
    }
}
