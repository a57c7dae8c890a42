package app.drive.bundle;

/**
 * Accessor for a field contained within a Bundle.
 *
 * @param <T> The type of value for this field.
 */
public interface BundleAccessor<T> extends BundleValueField<T> {

}
