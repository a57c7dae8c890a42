package app.drive.bundle;

import java.util.Collection;

/**
 * Accessor for a collection type field contained within a Bundle.
 *
 * @param <T> The type of the collection's elements.
 */
public interface BundleCollectionField<T> extends BundleValueField<Collection<T>> {

}
