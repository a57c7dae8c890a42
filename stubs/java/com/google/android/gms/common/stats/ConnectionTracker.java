// Stand-in for Google Play services' ConnectionTracker: binds services on the supervisor's behalf.
package com.google.android.gms.common.stats;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class ConnectionTracker {
    private static final ConnectionTracker INSTANCE = new ConnectionTracker();

    public static ConnectionTracker getInstance() {
        return INSTANCE;
    }

    public boolean b(Context context, Intent intent, ServiceConnection connection, int flags) {
        return context.bindService(intent, connection, flags);
    }
}
