/*
 * Gives BaseServiceClient the Drive service's interface descriptor, its start action and a wrapper
 * for the binder it gets back. The callbacks and the failure listener are adapted to
 * BaseServiceClient's types before the superclass sees them. The wrapped binder makes no Drive
 * calls, so the client offers connect, disconnect and isConnected and nothing more.
 */
package app.internal.drive;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import app.api.client.Client;
import app.signin.internal.BaseServiceClient;
import app.signin.internal.ConnectionCallbacksAdapter;
import app.signin.internal.ConnectionFailedAdapter;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Client of the platform services' Drive service. Only the connection is kept here; the service
 * itself is no longer offered, so connecting fails where no platform services app answers.
 */
public class DriveClientImpl extends BaseServiceClient<IInterface> implements Client {
    public final ClientSettings clientSettings;
    public final Bundle options;

    public DriveClientImpl(Context context, Looper looper, ClientSettings clientSettings,
                           GoogleApiClient.b_2 callbacks, GoogleApiClient.c_2 listener, Bundle options) {
        // The GoogleApiClient callbacks and failure listener are wrapped in adapters. The number
        // and the trailing null are handed on to BaseServiceClient as they are.
        super(context, looper, 11, new ConnectionCallbacksAdapter(callbacks), new ConnectionFailedAdapter(listener), null);
        this.clientSettings = clientSettings;
        this.options = options;
    }

    @Override
    public String getServiceDescriptor() {
        // The interface token name of the remote Drive service.
        return "com.google.android.gms.drive.internal.IDriveService";
    }

    @Override
    public String getStartServiceAction() {
        return "com.google.android.gms.drive.ApiService.START";
    }

    @Override
    public IInterface createServiceInterface(IBinder binder) {
        // The lambda implements IInterface through asBinder, its only method, and hands back the
        // bound binder unchanged.
        return () -> binder;
    }
}
