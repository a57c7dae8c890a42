// Stand-in for Google Play services' IAccountAccessor binder interface.
package com.google.android.gms.common.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IAccountAccessor extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.common.internal.IAccountAccessor";

    abstract class Stub extends Binder implements IAccountAccessor {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IAccountAccessor asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAccountAccessor) return (IAccountAccessor) local;
            return () -> binder;
        }
    }
}
