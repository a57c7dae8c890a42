/*
 * Connects to one binder service in the Google Play services package. connect first checks that
 * the services app is available at getMinApkVersion, then binds through the shared supervisor with
 * the subclass's start action. The inner Connection converts the binder and notifies the hook and
 * the listeners. The supervisor key is held while a bind is held, and the service while connected;
 * disconnect clears both and can be called in any state.
 */
package app.signin.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import app.api.client.Client;
import app.signin.ConnectionOutcome;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.internal.GmsClientSupervisor;

/**
 * Client of one platform services binder service: checks the services app, binds through the
 * shared supervisor and reports to its listeners.
 */
public abstract class BaseServiceClient<T extends IInterface> implements Client {
    public static final String SERVICES_PACKAGE = "com.google.android.gms";

    public final Context context;
    public final Looper looper;
    public final GmsClientSupervisor supervisor;
    public final GoogleApiAvailabilityLight availability;
    public final int clientId;
    public final ClientConnection.ConnectionListener connectionListener;
    public final ClientConnection.FailureListener failureListener;
    /**
     * Binding tag for the supervisor; connect falls back to the context's class name when it is
     * null.
     */
    public final String realClientName;
    private final ServiceConnection connection = new Connection();
    /**
     * Set by connect before binding and cleared by disconnect, so repeated disconnect calls unbind
     * only once.
     */
    private GmsClientSupervisor.a key;
    private T service;

    public BaseServiceClient(Context context, Looper looper, int clientId, ClientConnection.ConnectionListener connectionListener,
                             ClientConnection.FailureListener failureListener, String realClientName) {
        this(context, looper, context == null ? null : GmsClientSupervisor.getInstance(context),
                GoogleApiAvailabilityLight.getInstance(), clientId, connectionListener, failureListener, realClientName);
    }

    public BaseServiceClient(Context context, Looper looper, GmsClientSupervisor supervisor, GoogleApiAvailabilityLight availability,
                             int clientId, ClientConnection.ConnectionListener connectionListener,
                             ClientConnection.FailureListener failureListener, String realClientName) {
        this.context = context;
        this.looper = looper;
        this.supervisor = supervisor;
        this.availability = availability;
        this.clientId = clientId;
        this.connectionListener = connectionListener;
        this.failureListener = failureListener;
        this.realClientName = realClientName;
    }

    public abstract String getServiceDescriptor();

    public abstract T createServiceInterface(IBinder binder);

    public abstract String getStartServiceAction();

    /** Told the new state (1 disconnected, 4 connected) and the service, if any. */
    public void setServiceInterface(int state, T service) {
    }

    public int getMinApkVersion() {
        return GoogleApiAvailabilityLight.a_4;
    }

    @Override
    public void connect() {
        // Any status other than SUCCESS, such as a missing or outdated services app, goes straight
        // to the failure listener and nothing is bound.
        int status = availability.isGooglePlayServicesAvailable(context, getMinApkVersion());
        if (status != ConnectionOutcome.SUCCESS) {
            failureListener.onConnectionFailed(new ConnectionOutcome(status));
            return;
        }
        key = new GmsClientSupervisor.a(getStartServiceAction(), SERVICES_PACKAGE, Context.BIND_AUTO_CREATE);
        String tag = realClientName != null ? realClientName : context.getClass().getName();
        // On a refused bind, disconnect releases the key before the failure is reported, so a
        // later connect starts clean.
        if (!supervisor.bindService(key, connection, tag)) {
            disconnect();
            failureListener.onConnectionFailed(new ConnectionOutcome(ConnectionOutcome.API_UNAVAILABLE));
        }
    }

    @Override
    public void disconnect() {
        if (key != null) {
            supervisor.unbindService(key, connection, realClientName);
            key = null;
        }
        // The hook fires only if a service was held, so repeated disconnects send at most one
        // state-1 call.
        if (service != null) {
            service = null;
            setServiceInterface(1, null);
        }
    }

    @Override
    public boolean isConnected() {
        return service != null;
    }

    public T getService() {
        return service;
    }

    private final class Connection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A null interface means the binder is unusable: the binding is released and
            // API_UNAVAILABLE is reported.
            T connected = createServiceInterface(binder);
            if (connected == null) {
                disconnect();
                failureListener.onConnectionFailed(new ConnectionOutcome(ConnectionOutcome.API_UNAVAILABLE));
                return;
            }
            // Stored before the hooks run, so isConnected and getService already see it inside
            // onConnected.
            service = connected;
            setServiceInterface(4, connected);
            connectionListener.onConnected(null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The key stays set, so the binding is kept until disconnect; listeners only hear of a
            // suspension with cause 1.
            service = null;
            setServiceInterface(1, null);
            connectionListener.onConnectionSuspended(1);
        }
    }
}
