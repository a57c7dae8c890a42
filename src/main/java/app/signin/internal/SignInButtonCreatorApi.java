package app.signin.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Binder interface that makes a sign-in button in the services app for a context wrapper.
 */
public interface SignInButtonCreatorApi extends IInterface {
    IObjectWrapper createSignInButton(IObjectWrapper context, ScopeRequest request) throws RemoteException;
}
