// Stand-in for Google Play services' GmsClientSupervisor: the shared binder-connection supervisor and its key.
package com.google.android.gms.common.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.Objects;

import app.signin.internal.ConnectionManager;

public abstract class GmsClientSupervisor {
    private static GmsClientSupervisor instance;

    public static GmsClientSupervisor getInstance(Context context) {
        synchronized (GmsClientSupervisor.class) {
            if (instance == null) instance = new ConnectionManager(context);
            return instance;
        }
    }

    /** Binds connection to the service of key; true if the bind is under way or done. */
    public abstract boolean bindService(a key, ServiceConnection connection, String tag);

    public abstract void unbindService(a key, ServiceConnection connection, String tag);

    /** A service to bind: an action in a package, or a component, with bind flags. */
    public static final class a {
        public final String b;
        public final String c;
        public final ComponentName e;
        public final int d;

        public a(String action, String packageName, int bindFlags) {
            this.b = action;
            this.c = packageName;
            this.e = null;
            this.d = bindFlags;
        }

        public a(ComponentName component, int bindFlags) {
            this.b = null;
            this.c = component.getPackageName();
            this.e = component;
            this.d = bindFlags;
        }

        /** The intent that binds the service. */
        public Intent a() {
            return b != null ? new Intent(b).setPackage(c) : new Intent().setComponent(e);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof a)) return false;
            a other = (a) o;
            return Objects.equals(b, other.b) && Objects.equals(c, other.c) && Objects.equals(e, other.e) && d == other.d;
        }

        @Override
        public int hashCode() {
            return Objects.hash(b, c, e, d);
        }
    }
}
