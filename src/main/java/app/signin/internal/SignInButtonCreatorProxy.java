/*
 * Client-side proxy that asks a remote ISignInButtonCreator to build a sign-in button. The wrapper
 * and the scope request are written to a request parcel, transaction 2 is sent, and the reply's
 * strong binder is wrapped as an IObjectWrapper.
 */
package app.signin.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.common.CommonBinderProxy;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.base.zac;

/**

 * Binder proxy for the ISignInButtonCreator interface.

 */
public final class SignInButtonCreatorProxy extends CommonBinderProxy implements SignInButtonCreatorApi {


  @Override
  public final IObjectWrapper createSignInButton(
      IObjectWrapper iWrapper, ScopeRequest request) throws RemoteException {
    
    Parcel data = obtainRequest();
    zac.zaa(data, iWrapper);
    zac.zaa(data, request);
            Parcel out = Parcel.obtain();
		// The finally block recycles the request parcel in every case. The reply is recycled here
		// only on failure, before the exception is rethrown; otherwise it is recycled after its
		// binder is read.
		try {
            remote.transact(2, data, out, 0);
            out.readException();
        } catch (RuntimeException | RemoteException e) {
            out.recycle();
            throw e;
        } finally {
            data.recycle();
        }

    IObjectWrapper objectWrapper = IObjectWrapper.Stub.asInterface(out.readStrongBinder());
    out.recycle();
    return objectWrapper;
  }

  public SignInButtonCreatorProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.common.internal.ISignInButtonCreator");
  }
}
