package app.drive.bundle;

import java.util.Collection;

/**
 * Describes a collection field contained within a Bundle.
 *
 * @param <T> The type of the collection's elements.
 */
public abstract class AbstractBundleCollectionField<T> extends AbstractBundleField<Collection<T>> {

    /**
     * Elements are held as a Collection of T, and a null collection is stored like any other null
     * field value.
     */
    public AbstractBundleCollectionField(String name,
                                         Collection<String> validFlags,
                                         Collection<String> validExtras,
                                         int channelFlags) {
        super(name, validFlags, validExtras, channelFlags);
    }
}
