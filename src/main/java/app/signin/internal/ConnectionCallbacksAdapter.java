/*
 * Adapts ClientConnection events to a GoogleApiClient.b_2 callback. A suspension passes its cause
 * code to e, and a connection passes its Bundle to i, unchanged.
 */
package app.signin.internal;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Forwards client connection events to a GoogleApiClient callback.
 */
public final class ConnectionCallbacksAdapter implements ClientConnection.ConnectionListener {

    public final GoogleApiClient.b_2 callbacks;

    public ConnectionCallbacksAdapter(GoogleApiClient.b_2 callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onConnectionSuspended(int i) {
        callbacks.e(i);
    }

    @Override
    public final void onConnected(Bundle bundle) {
        callbacks.i(bundle);
    }
}
