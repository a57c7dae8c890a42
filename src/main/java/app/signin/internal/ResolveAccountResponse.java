/*
 * Carries the outcome of resolving an account: a ConnectionOutcome, a binder for an account
 * accessor, two flags and a version. It is written as a SafeParcel and recreated through CREATOR.
 * getAccountAccessor turns the raw binder into an IAccountAccessor on demand, and equals compares
 * through it.
 */
package app.signin.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.signin.ConnectionOutcome;
import app.common.parcel.ParcelableBase;

import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class ResolveAccountResponse extends ParcelableBase {

    public static final Parcelable.Creator<ResolveAccountResponse> CREATOR = new ResolveAccountResponseCreator();

    public final int version;

    public ConnectionOutcome connectionResult;

    /**
     * Kept as a raw IBinder so it can be written directly to the parcel. Callers reach the
     * accessor through getAccountAccessor.
     */
    public IBinder accountAccessorBinder;

    public boolean resolved;

    public boolean saved;
    
    /**
     * Gets the account accessor behind the stored binder.
     */
    public IAccountAccessor getAccountAccessor() {
        return IAccountAccessor.Stub.asInterface(accountAccessorBinder);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The binder goes in as field 2 and the outcome as field 3, which is the reverse of the
        // constructor order. The creator must read the fields by these ids.
        int baseType = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, version);
        SafeParcelWriter.writeIBinder(dest, 2, accountAccessorBinder, false);
        SafeParcelWriter.writeParcelable(dest, 3, connectionResult, flags, false);
        SafeParcelWriter.writeBoolean(dest, 4, resolved);
        SafeParcelWriter.writeBoolean(dest, 5, saved);
        SafeParcelWriter.finishObjectHeader(dest, baseType);
    }
    
    public ResolveAccountResponse(int version, IBinder accountAccessorBinder, ConnectionOutcome connectionResult, boolean resolved, boolean saved) {
        this.version = version;
        this.accountAccessorBinder = accountAccessorBinder;
        this.connectionResult = connectionResult;
        this.resolved = resolved;
        this.saved = saved;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ResolveAccountResponse)) {
            return false;
        }
        ResolveAccountResponse rhs = (ResolveAccountResponse) o;
        // Only the outcome and the accessor are compared. Version, resolved and saved are ignored,
        // so two responses that differ only in those fields are equal.
        return this.connectionResult.equals(rhs.connectionResult) && getAccountAccessor().equals(rhs.getAccountAccessor());
    }
}
