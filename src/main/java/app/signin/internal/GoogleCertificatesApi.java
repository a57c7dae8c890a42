/*
 * Binder interface with one remote call that checks a certificate request, along with a wrapped
 * object, and answers true or false.
 */
package app.signin.internal;

import android.os.IInterface;
import android.os.RemoteException;

import app.signin.CertificateRequest;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface GoogleCertificatesApi extends IInterface {

	boolean verifyCertificate(CertificateRequest certificate, IObjectWrapper certificateWrapper) throws RemoteException;
}
