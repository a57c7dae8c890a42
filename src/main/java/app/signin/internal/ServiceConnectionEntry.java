/*
 * Tracks one service binding for a ConnectionManager. bind starts the binding and arms a timeout
 * message on the owner's handler. The ServiceConnection callbacks record the binder and the
 * component name, pass each event to every registered listener, and update state. Both callbacks
 * run under the owner's lock.
 */
package app.signin.internal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.gms.common.internal.GmsClientSupervisor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ServiceConnectionEntry implements ServiceConnection {

    public final GmsClientSupervisor.a connectionKey;

    public final Set<ServiceConnection> listeners;

    public final ConnectionManager owner;

    /**
     * State is 2 when the entry is created or unbound, 3 while a bind is pending, and 1 once the
     * service is connected.
     */
    public int state;

    public boolean bound;

    public IBinder service;

    public ComponentName serviceInfo;

    
    public ServiceConnectionEntry(ConnectionManager owner, GmsClientSupervisor.a k) {
        this.owner = owner;
        connectionKey = k;
        listeners = new HashSet<>();
        state = 2;
    }
    
    public final void bind(String callingPackage) {
        state = 3;
        // The tracker's answer decides the path. On success, a message with what 1 and this key is
        // queued to fire after connectionTimeout. On failure, state drops back to 2 and the
        // connection is unbound.
        bound = owner.connectionTracker.b(owner.context, connectionKey.a(), this, connectionKey.d);
        if (bound) {
            Handler timeoutHandler = owner.handler;
            timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(1, connectionKey), owner.connectionTimeout);
            return;
        }
        state = 2;
        try {
            // unbindService throws IllegalArgumentException when this connection was never
            // registered, which can happen after a failed bind.
            owner.context.unbindService(this);
        } catch (IllegalArgumentException e) {
            // Not registered, so there is nothing to unbind.
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
        synchronized(owner.lock) {
            // Removing the queued message keeps the timeout from firing for a binding that has
            // already answered.
            owner.handler.removeMessages(1, connectionKey);
            this.service = service;
            serviceInfo = name;
            Iterator listerners = listeners.iterator();
            while (listerners.hasNext()) {
                ((ServiceConnection) listerners.next()).onServiceConnected(name, service);
            }
            state = 1;
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        synchronized(owner.lock) {
            owner.handler.removeMessages(1, connectionKey);
            service = null;
            serviceInfo = name;
            Iterator listerners = listeners.iterator();
            while (listerners.hasNext()) {
                ((ServiceConnection) listerners.next()).onServiceDisconnected(name);
            }
            state = 2;
        }
    }
}
