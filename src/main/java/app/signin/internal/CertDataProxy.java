/*
 * Client-side proxy that sends CertData calls over a binder, using the descriptor passed to the
 * base class. Each call sends a request with no arguments and reads one value from the reply.
 */
package app.signin.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.common.CommonBinderProxy;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Binder proxy for the ICertData interface.
 */
public final class CertDataProxy extends CommonBinderProxy implements CertData {

    @Override
    public final int getCertType() throws RemoteException {
        // Transaction code 2 answers with the int. Code 1, below, answers with a binder that is
        // wrapped as an IObjectWrapper. Each reply is recycled after it is read.
        Parcel data = transact(2, obtainRequest());
        int certType = data.readInt();
        data.recycle();
        return certType;
    }

    @Override
    public final IObjectWrapper getWrapper() throws RemoteException {
        Parcel in = obtainRequest();
        Parcel out = transact(1, in);
        IObjectWrapper iObjectWrapper = IObjectWrapper .Stub.asInterface(out.readStrongBinder());
        out.recycle();
        return iObjectWrapper;
    }

    public CertDataProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.ICertData");
    }
}
