package app.drive.bundle;

import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Describes a field contained within a Bundle.
 *
 * @param <T> The type of value for this field.
 */
public abstract class AbstractBundleField<T> implements BundleField<T> {

    /**
     * The name of the field.
     */
    public final String fieldName;


    /**
     * @param fieldName  The name of the extra in the bundle representation.
     * @param channelFlags Unused.
     */
    public AbstractBundleField(String fieldName, int channelFlags) {
        // A null name throws NullPointerException with the message "fieldName".
        this.fieldName = Preconditions.checkNotNull(fieldName, "fieldName");
        Collections.singleton(fieldName);
        Collections.emptySet();
    }

    public AbstractBundleField(String name, Collection<String> validFlags,
                               Collection<String> validExtras, int channelFlags) {
        this.fieldName = Preconditions.checkNotNull(name, "fieldName");
        Collections.unmodifiableSet(new HashSet<>(validFlags));
        Collections.unmodifiableSet(new HashSet<>(validExtras));
    }

    /**
     * Extracts the current field value from a given bundle.
     *
     * @param bundle Not null. The source bundle.
     * @return The extracted value.
     */
    public abstract T readValue(Bundle bundle);

    /**
     * Adds a value for this field to a given bundle.
     *
     * @param bundle Not null. The target bundle.
     * @param value  Not null. The value to add to the bundle.
     */
    public abstract void writeValue(Bundle bundle, T value);

    @Override
    public final T fromBundle(Bundle bundle) {
        // A null bundle throws before any lookup.
        Preconditions.checkNotNull(bundle, "bundle");
        // A missing key and a key mapped to null both give null without calling readValue.
        if (bundle.get(fieldName) != null) {
            return readValue(bundle);
        }
        return null;
    }

    @Override
    public final void toBundle(T value, Bundle bundle) {
        Preconditions.checkNotNull(bundle, "bundle");
        // A null value is stored as a null String under the key. fromBundle then returns null, but
        // the key stays present in the bundle.
        if (value == null) {
            bundle.putString(fieldName, null);
        } else {
            writeValue(bundle, value);
        }
    }

    @Override
    public final String getName() {
        return fieldName;
    }

    @Override
    public String toString() {
        return fieldName;
    }
}
