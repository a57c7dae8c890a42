/*
 * Filter pairing a field with one value, which accept hands to visitValueField. The value sits in
 * a MetadataBundle, and both constructors pull the field out of it with Queries.extractField, so
 * the field always comes from the bundle. Only the bundle is parcelled, as field 1, for
 * ValueFilterCreator to read.
 */
package app.drive.filter;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;

import app.drive.bundle.BundleField;
import app.drive.bundle.BundleValueField;
import common.core.util.query.Queries;

public final class ValueFilter<T> extends BaseFilter {

    public final MetadataBundle metadata;

    public final BundleField<T> field;

    public ValueFilter(BundleValueField<T> bundleValueField, T value) {
        this.metadata = MetadataBundle.zza(bundleValueField, value);
        this.field = (BundleField<T>) Queries.extractField(metadata);
    }

    @Override
    public <F> F accept(FilterVisitor<F> visitor) {
        // The value passed along is whatever metadata.p0(field) returns for the extracted field.
        return visitor.visitValueField(field, metadata.p0(field));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeParcelable(dest, 1, metadata, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, begin);
    }

    /**
     * Parcel path: ValueFilterCreator passes in the bundle it read, which may be null.
     */
    public ValueFilter(MetadataBundle metadata) {
        this.metadata = metadata;
        this.field = (BundleField<T>) Queries.extractField(metadata);
    }

    public static final ValueFilterCreator CREATOR = new ValueFilterCreator();
}
