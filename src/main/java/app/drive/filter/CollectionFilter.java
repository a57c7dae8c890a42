/*
 * Filter that matches a collection-valued field against one value. The value-taking constructor
 * wraps the value in a one-element set inside a MetadataBundle. Both constructors then recover the
 * field from that bundle with Queries.extractField, so the field always comes from the bundle.
 * accept passes the field and the set's single element to visitCollection. writeToParcel stores
 * only the bundle, as field 1, which CollectionFilterCreator reads back.
 */
package app.drive.filter;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;

import java.util.Collection;
import java.util.Collections;

import app.drive.bundle.AbstractBundleCollectionField;
import app.drive.bundle.BundleCollectionField;
import common.core.util.query.Queries;

public final class CollectionFilter<T> extends BaseFilter {

    public final MetadataBundle metadata;

    public final AbstractBundleCollectionField<T> collectionField;

    public CollectionFilter(BundleCollectionField<T> bundleCollectionField, T value) {
        this.metadata = MetadataBundle.zza(bundleCollectionField, Collections.singleton(value));
        this.collectionField = (AbstractBundleCollectionField) Queries.extractField(metadata);
    }

    @Override
    public <F> F accept(FilterVisitor<F> visitor) {
        // The bundle holds a one-element collection; its single element is the value.
        AbstractBundleCollectionField field = collectionField;
        // If the collection were empty, iterator().next() would throw NoSuchElementException; the
        // value-taking constructor always supplies exactly one element.
        return (F) visitor.visitCollection(field,
                ((Collection) metadata.p0(field)).iterator().next());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeParcelable(dest, 1, metadata, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, begin);
    }

    /**
     * Parcel path used by CollectionFilterCreator: keeps the bundle that was read and derives the
     * field from it as the other constructor does.
     */
    public CollectionFilter(MetadataBundle metadata) {
        this.metadata = metadata;
        this.collectionField = (AbstractBundleCollectionField) Queries.extractField(metadata);
    }

    public static final CollectionFilterCreator CREATOR = new CollectionFilterCreator();
}
