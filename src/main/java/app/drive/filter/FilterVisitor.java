/*
 * Callback set that Filter.accept dispatches to: each filter class calls the one method that
 * matches its kind. Composite filters visit their children first and pass in the results, which is
 * why visitLogical and visitNot receive F values rather than filters.
 */
package app.drive.filter;

import java.util.List;

import app.drive.bundle.AbstractBundleCollectionField;
import app.drive.bundle.BundleField;

public interface FilterVisitor<F> {
    
    public F visitAll();
    
    public <T> F visitCollection(AbstractBundleCollectionField<T> bundleCollectionField, T value);
    
    public <T> F visitComparison(Operator operator, BundleField<T> field, T value);
    
    public F visitFieldOnly(BundleField<?> field);
    
    public F visitLiteral(String value);
    
    public F visitLogical(Operator operator, List<F> subFilters);
    
    public F visitNone();
    
    public F visitNot(F subFilter);
    
    public <T> F visitValueField(BundleField<T> field, T value);
}
