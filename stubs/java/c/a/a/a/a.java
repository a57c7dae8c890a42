// Stand-in for the Play install-referrer library's client implementation (shrunk names: a state, b context, c service, d connection).
package c.a.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.bundle.BundleHolder;

import com.android.installreferrer.api.InstallReferrerClient;

public class a extends InstallReferrerClient {
    public static final String DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int a = 0;
    public final Context b;
    public Object c;
    public ServiceConnection d;

    public a(Context context) {
        b = context.getApplicationContext();
    }

    /** Ready: connected with a service. */
    public boolean b() {
        return a == 2 && c != null && d != null;
    }

    /** Asks the store's service for this package's install referrer details. */
    public BundleHolder a() throws RemoteException {
        if (!b()) throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        Bundle request = new Bundle();
        request.putString("package_name", b.getPackageName());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(1);
            request.writeToParcel(data, 0);
            ((IBinder) c).transact(1, data, reply, 0);
            reply.readException();
            return new BundleHolder(reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /** The connection to the store's service; tells the listener when it is made or lost. */
    public final class b_2 implements ServiceConnection {
        private final app.bundle.b_2 listener;

        public b_2(app.bundle.b_2 listener, Object unused) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            c = service;
            a = 2;
            listener.a(0);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            c = null;
            a = 0;
        }
    }
}
