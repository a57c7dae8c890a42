/*
 * Filter that compares a field with a value using an Operator such as EQUAL or LESS_THAN. The
 * value is stored in a MetadataBundle keyed by the field. Both constructors then read the field
 * back out of that bundle with Queries.extractField. accept hands the operator, the field and
 * metadata.p0(field) to visitComparison. writeToParcel writes the operator as field 1 and the
 * bundle as field 2, the layout that ComparisonFilterCreator expects.
 */
package app.drive.filter;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;

import app.drive.bundle.BundleField;
import app.drive.bundle.BundleValueField;
import common.core.util.query.Queries;

public final class ComparisonFilter<T> extends BaseFilter {
    
    public final MetadataBundle metadata;
    
    public final Operator operator;
    
    public final BundleField<T> field;
    
    public ComparisonFilter(Operator operator, BundleValueField<T> bundleValueField, T value) {
        this.metadata = MetadataBundle.zza(bundleValueField, value);
        this.operator = operator;
        this.field = (BundleField<T>) Queries.extractField(metadata);
    }
    
    @Override
    public <F> F accept(FilterVisitor<F> visitor) {
        return visitor.visitComparison(operator, field, metadata.p0(field));
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeParcelable(dest, 1, operator, flags, false);
        SafeParcelWriter.writeParcelable(dest, 2, metadata, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
    
    /**
     * Parcel path: receives whatever ComparisonFilterCreator read, including null for a missing
     * field.
     */
    public ComparisonFilter(Operator operator, MetadataBundle metadata) {
        this.operator = operator;
        this.metadata = metadata;
        this.field = (BundleField<T>) Queries.extractField(metadata);
    }
    
    public static final ComparisonFilterCreator CREATOR = new ComparisonFilterCreator();
}
