/*
 * Client-side proxy for GoogleCertificatesApi. verifyCertificate writes the request and the
 * wrapper into the request parcel, sends transaction 5, and reads a boolean from the reply.
 */
package app.signin.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.common.CommonBinderProxy;
import app.signin.CertificateRequest;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.common.zzc;

/**
 * Binder proxy for the IGoogleCertificatesApi interface.
 */
public final class GoogleCertificatesProxy extends CommonBinderProxy implements GoogleCertificatesApi {

    @Override
    public final boolean verifyCertificate(CertificateRequest certificate, IObjectWrapper certificateWrapper) throws RemoteException {
        Parcel in = this.obtainRequest();
         // The certificate is written before the wrapper. This order is part of the format the
         // remote side expects, so swapping the two lines breaks the call.
         zzc.zza(in, certificate);
         zzc.zza(in, certificateWrapper);
        Parcel out = this.transact(5, in);
        boolean processResult = zzc.zza(out);
        out.recycle();
        return processResult;
    }

    public GoogleCertificatesProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.IGoogleCertificatesApi");
    }
}
