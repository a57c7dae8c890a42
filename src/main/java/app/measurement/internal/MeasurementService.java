package app.measurement.internal;

import android.os.IInterface;

/**
 * Binder interface of the measurement service.
 */
public interface MeasurementService extends IInterface {
}
