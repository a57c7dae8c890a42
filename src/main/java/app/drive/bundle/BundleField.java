package app.drive.bundle;

import android.os.Bundle;

/**
 * Accessor for a named field contained within a {@link Bundle}.
 *
 * @param <T> The type of value for this field.
 */
public interface BundleField<T> {

    /**
     * Returns the value of this field for a given bundle.
     *
     * @param bundle The source bundle.
     * @return The value or null if not present.
     */
    T fromBundle(Bundle bundle);

    /**
     * Sets the value of this field for a given bundle.
     *
     * @param value The value to set.
     * @param bundle The target bundle.
     */
    void toBundle(T value, Bundle bundle);

    /**
     * @return The name of the field in the bundle representation.
     */
    String getName();

}
