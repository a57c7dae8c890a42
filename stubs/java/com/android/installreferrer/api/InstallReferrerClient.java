// Stand-in for the Play install-referrer library's InstallReferrerClient (shrunk member names as the code uses them).
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

import app.bundle.BundleHolder;

public abstract class InstallReferrerClient {
    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** The install referrer details (key "install_referrer" and others). */
    public abstract BundleHolder a() throws RemoteException;

    public static final class Builder {
        public final Context a;

        Builder(Context context) {
            a = context;
        }
    }
}
