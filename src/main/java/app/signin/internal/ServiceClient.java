/*
 * Subclass of BaseServiceClient whose constructor passes null or zero for all six base arguments.
 * getMinApkVersion returns GoogleApiAvailabilityLight.a_4.
 */
package app.signin.internal;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

public class ServiceClient<T extends IInterface> extends BaseServiceClient<T> {

    /**
     * The constructor is protected, so instances come only from subclasses or from this package.
     */
    protected ServiceClient() {
        super(null, null, 0, null, null, null);

    }

    @Override
    public String getServiceDescriptor() {
        throw null;
    }

    @Override
    public T createServiceInterface(IBinder ib) {
        throw null;
    }

    @Override
    public String getStartServiceAction() {
        throw null;
    }

    @Override
    public void setServiceInterface(int i, T arg1) {
        throw null;
    }

    @Override
    public int getMinApkVersion() {
        return GoogleApiAvailabilityLight.a_4;
    }
}
