// Stand-in for the analytics SDK's shrunk set-user-id task.
package c.c.a.c.m.o;

import com.google.android.gms.internal.measurement.zzag;

public final class n implements Runnable {
    private final zzag measurement;
    private final String id;

    public n(zzag measurement, String id) {
        this.measurement = measurement;
        this.id = id;
    }

    @Override
    public void run() {
        measurement.userId = id;
    }
}
