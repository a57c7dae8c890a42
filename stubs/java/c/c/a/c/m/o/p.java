// Stand-in for the analytics SDK's shrunk set-collection-enabled task.
package c.c.a.c.m.o;

import com.google.android.gms.internal.measurement.zzag;

public final class p implements Runnable {
    private final zzag measurement;
    private final boolean enabled;

    public p(zzag measurement, boolean enabled) {
        this.measurement = measurement;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        measurement.collectionEnabled = enabled;
    }
}
