package app.drive.bundle;

/**
 * Accessor for a value type field contained within a Bundle.
 *
 * @param <T> The type of value for this field.
 */
public interface BundleValueField<T> extends BundleField<T> {

}
