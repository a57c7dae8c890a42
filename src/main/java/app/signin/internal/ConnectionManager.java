/*
 * bindService, unbindService and handleMessage all work on the entry map under lock, including the
 * delayed messages handled on the main-thread handler. bindService creates and binds an entry for
 * a new key, or joins an existing one. unbindService only removes the caller and may schedule the
 * release. handleMessage performs the real unbind and the timeout report.
 */
package app.signin.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.common.internal.GmsClientSupervisor;
import com.google.android.gms.common.stats.ConnectionTracker;

import java.util.HashMap;

/**
 * The supervisor: one ServiceConnectionEntry per key, shared by every client bound to it. An
 * entry left without listeners is unbound after a delay (message 0); a bind that does not connect
 * in time is reported as a disconnect (message 1).
 */
public final class ConnectionManager extends GmsClientSupervisor implements Handler.Callback {
    public final Object lock = new Object();
    public final HashMap<GmsClientSupervisor.a, ServiceConnectionEntry> entries = new HashMap<>();
    public final Context context;
    public final Handler handler;
    public final ConnectionTracker connectionTracker = ConnectionTracker.getInstance();
    /**
     * Milliseconds an entry with no listeners stays bound, so a client that rebinds within that
     * time reuses the live connection.
     */
    public final long unbindDelay = 5000;
    public final long connectionTimeout = 300000;

    public ConnectionManager(Context context) {
        this.context = context.getApplicationContext();
        // Main-looper handler with this class as its callback; both messages carry the key as obj.
        this.handler = new Handler(context.getMainLooper(), this);
    }

    @Override
    public boolean bindService(GmsClientSupervisor.a key, ServiceConnection connection, String tag) {
        synchronized (lock) {
            ServiceConnectionEntry entry = entries.get(key);
            if (entry == null) {
                entry = new ServiceConnectionEntry(this, key);
                entry.listeners.add(connection);
                entry.bind(tag);
                entries.put(key, entry);
            } else {
                // Cancels a pending release for this key, since the entry gains a listener again.
                handler.removeMessages(0, key);
                // A connection already in the entry is rejected, so a client holds at most one
                // binding per key.
                if (!entry.listeners.add(connection)) {
                    throw new IllegalStateException("Trying to bind a GmsServiceConnection that was already connected before.");
                }
                // In state 1 the newcomer is handed the entry's cached component and binder at
                // once. In state 2, the state handleMessage sets after unbinding, the entry binds
                // again.
                if (entry.state == 1) {
                    connection.onServiceConnected(entry.serviceInfo, entry.service);
                } else if (entry.state == 2) {
                    entry.bind(tag);
                }
            }
            // This flag is what BaseServiceClient.connect checks for success.
            return entry.bound;
        }
    }

    @Override
    public void unbindService(GmsClientSupervisor.a key, ServiceConnection connection, String tag) {
        synchronized (lock) {
            ServiceConnectionEntry entry = entries.get(key);
            if (entry == null || !entry.listeners.remove(connection)) {
                throw new IllegalStateException("Trying to unbind a GmsServiceConnection that was not bound before.");
            }
            // Only the last listener leaving schedules message 0; handleMessage checks emptiness
            // again because a new bind may arrive before it runs.
            if (entry.listeners.isEmpty()) {
                handler.sendMessageDelayed(handler.obtainMessage(0, key), unbindDelay);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        synchronized (lock) {
            GmsClientSupervisor.a key = (GmsClientSupervisor.a) msg.obj;
            ServiceConnectionEntry entry = entries.get(key);
            if (entry == null) return true;
            if (msg.what == 0) {
                if (entry.listeners.isEmpty()) {
                    if (entry.bound) {
                        context.unbindService(entry);
                        entry.bound = false;
                        entry.state = 2;
                    }
                    entries.remove(key);
                }
                return true;
            }
            if (msg.what == 1) {
                if (entry.state == 3) {
                    ComponentName name = entry.serviceInfo;
                    // Falls back step by step so onServiceDisconnected always receives a non-null
                    // component name.
                    if (name == null) name = key.a().getComponent();
                    if (name == null) name = new ComponentName(key.c, "unknown");
                    entry.onServiceDisconnected(name);
                }
                return true;
            }
            return false;
        }
    }
}
