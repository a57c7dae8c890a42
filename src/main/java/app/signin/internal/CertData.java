/*
 * Binder interface with two remote calls: one returns a certificate type as an int, the other
 * returns a wrapped object.
 */
package app.signin.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface CertData extends IInterface {

    int getCertType() throws RemoteException;

    IObjectWrapper getWrapper() throws RemoteException;
}
