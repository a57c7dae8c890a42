package app.measurement.internal;

/**
 * Makes the filter states of an app's audiences.
 */
public interface FilterStateFactory {
}
