/*
 * Two callback types a service client reports to: one for connect and suspend, one for a failed
 * connection with its outcome.
 */
package app.signin.internal;

import android.os.Bundle;

import app.signin.ConnectionOutcome;

/**
 * Callbacks of a service client's connection.
 */
public interface ClientConnection {
    interface ConnectionListener {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    interface FailureListener {
        void onConnectionFailed(ConnectionOutcome connectionResult);
    }
}
