// Stand-in for Google Play services' GoogleApiClient callback interfaces.
package com.google.android.gms.common.api;

import android.os.Bundle;

import app.signin.ConnectionOutcome;

public abstract class GoogleApiClient {
    /** Connection callbacks: i = connected, e = suspended. */
    public interface b_2 {
        void i(Bundle connectionHint);

        void e(int cause);
    }

    /** Connection failure listener. */
    public interface c_2 {
        void j(ConnectionOutcome result);
    }
}
