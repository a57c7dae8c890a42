/*
 * Connects to the measurement service by giving BaseServiceClient its interface descriptor, start
 * action, binder-to-interface conversion and minimum version, and passes the two listeners on to
 * it. The constructor checks both listeners with Preconditions.checkNotNull before the base class
 * receives them. createServiceInterface then turns each bound IBinder into either the in-process
 * MeasurementService or a new MeasurementServiceProxy.
 */
package app.measurement.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import app.signin.internal.BaseServiceClient;
import app.signin.internal.ClientConnection;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.internal.GmsClientSupervisor;
import com.google.android.gms.common.internal.Preconditions;

/**
 * Client for the measurement service.
 */
public final class MeasurementServiceClient extends BaseServiceClient<IInterface> {

    public MeasurementServiceClient(
            Context context,
            Looper looper,
            ClientConnection.ConnectionListener connectedListener,
            ClientConnection.FailureListener connectionFailedListener) {
        // The supervisor and the availability helper come from their shared getInstance accessors;
        // the last base-class argument is passed as null.
        super(
                context,
                looper,
                GmsClientSupervisor.getInstance(context),
                GoogleApiAvailabilityLight.getInstance(),
                93,
                Preconditions.checkNotNull(connectedListener),
                Preconditions.checkNotNull(connectionFailedListener),
                null);
    }

    // Descriptor of the measurement service interface.
    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.measurement.internal.IMeasurementService";
    }

    // Intent action that starts the measurement service.
    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.measurement.START";
    }

    // Uses the local interface when available, otherwise wraps the binder in a proxy.
    @Override
    public final IInterface createServiceInterface(IBinder service) {
        // A null binder yields a null interface rather than a proxy.
        if (service == null) {
            return null;
        }
        // queryLocalInterface finds an object only when the binder belongs to this process, so
        // such calls skip the proxy.
        android.os.IInterface iInterface = service.queryLocalInterface(
                getServiceDescriptor());
        if (iInterface instanceof MeasurementService) {
            return (MeasurementService) iInterface;
        }
        return new MeasurementServiceProxy(service);
    }

    @Override
    public final int getMinApkVersion() {
        // Fixed minimum version that this client reports through the override.
        return 12451000;
    }

}
