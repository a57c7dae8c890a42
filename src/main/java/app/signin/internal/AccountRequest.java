/*
 * Holds an account, an int flags value and a sign-in account together with a version number, and
 * writes them into a Parcel in the SafeParcel field layout. Reading a parcel back goes through the
 * CREATOR instance.
 */
package app.signin.internal;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import app.common.parcel.ParcelableBase;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class AccountRequest extends ParcelableBase {
  
  public static final Parcelable.Creator<AccountRequest> CREATOR = new AccountRequestCreator();

  public final int version;

  public final Account account;

  public final int flags;

  public final GoogleSignInAccount signInAccount;

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Fields 1 to 4 are written between the header begin and finish calls. Their ids must match
    // the ids the creator reads, so renumbering a field breaks decoding.
    int baseType = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.writeInt(dest, 1, version);
    SafeParcelWriter.writeParcelable(dest, 2, account, flags, false);
    // this.flags is the request's own value; the flags parameter only controls how the nested
    // parcelables are written.
    SafeParcelWriter.writeInt(dest, 3, this.flags);
    SafeParcelWriter.writeParcelable(dest, 4, signInAccount, flags, false);
    SafeParcelWriter.finishObjectHeader(dest, baseType);
  }

  public AccountRequest(int version, Account account, int flags, GoogleSignInAccount signInAccount) {
    this.version = version;
    this.account = account;
    this.flags = flags;
    this.signInAccount = signInAccount;
  }

  // Constructor to wrap an Account into an AccountRequest.
  public AccountRequest(Account account, int flags, GoogleSignInAccount signInAccount) {
    // This constructor always records version 2, while the four-argument form keeps whatever
    // version it is given.
    version = 2;
    this.account = account;
    this.flags = flags;
    this.signInAccount = signInAccount;
  }
}
