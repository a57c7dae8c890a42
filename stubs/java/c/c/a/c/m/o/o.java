// Stand-in for the analytics SDK's shrunk reset-analytics-data task.
package c.c.a.c.m.o;

import com.google.android.gms.internal.measurement.zzag;

public final class o implements Runnable {
    private final zzag measurement;

    public o(zzag measurement) {
        this.measurement = measurement;
    }

    @Override
    public void run() {
        measurement.reset();
    }
}
