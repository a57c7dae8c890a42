/*
 * Filter that names a field without a value and hands only that field to visitFieldOnly. The
 * public constructor puts the field into a MetadataBundle with a null value and then extracts the
 * field again, the same way the parcel constructor derives it. Only the bundle is parcelled, as
 * field 1, and FieldOnlyFilterCreator rebuilds the filter from it.
 */
package app.drive.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;

import app.drive.bundle.BundleField;
import app.drive.bundle.BundleValueField;
import common.core.util.query.Queries;

public final class FieldOnlyFilter extends BaseFilter {
    
    public final BundleField<?> field;
    
    public final MetadataBundle metadata;
    
    public static final Parcelable.Creator<FieldOnlyFilter> CREATOR = new FieldOnlyFilterCreator();
    
    public FieldOnlyFilter(BundleValueField<?> bundleValueField) {
        this.metadata = MetadataBundle.zza(bundleValueField, null);
        this.field = Queries.extractField(metadata);
    }
    
    @Override
    public <T> T accept(FilterVisitor<T> visitor) {
        return visitor.visitFieldOnly(field);
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeParcelable(dest, 1, metadata, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
    
    /**
     * Parcel path used by FieldOnlyFilterCreator; the field is derived from the bundle, never
     * passed in.
     */
    public FieldOnlyFilter(MetadataBundle metadata) {
        this.metadata = metadata;
        this.field = Queries.extractField(metadata);
    }
}
