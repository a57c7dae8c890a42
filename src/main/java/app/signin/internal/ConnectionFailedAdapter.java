/*
 * Passes each connection failure, as a ConnectionOutcome, unchanged to the j method of the wrapped
 * GoogleApiClient.c_2 listener. It keeps no state besides that listener.
 */
package app.signin.internal;

import app.signin.ConnectionOutcome;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Forwards connection failures to a GoogleApiClient listener.
 */
public final class ConnectionFailedAdapter implements ClientConnection.FailureListener {

    public final GoogleApiClient.c_2 listener;

    public ConnectionFailedAdapter(GoogleApiClient.c_2 listener) {
        this.listener = listener;
    }

    @Override
    public final void onConnectionFailed(ConnectionOutcome connectionResult) {
        listener.j(connectionResult);
    }
}
