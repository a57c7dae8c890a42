/*
 * Proxy to the measurement service's binder. It only fixes the interface token that
 * CommonBinderProxy writes at the start of each request.
 */
package app.measurement.internal;

import android.os.IBinder;

import app.binder.common.CommonBinderProxy;

public final class MeasurementServiceProxy extends CommonBinderProxy implements MeasurementService {
    public MeasurementServiceProxy(IBinder remote) {
        super(remote, "com.google.android.gms.measurement.internal.IMeasurementService");
    }
}
