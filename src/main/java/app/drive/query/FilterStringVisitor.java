/*
 * Turns a filter tree into one line of text. Each visit method returns the text of one node.
 * visitLogical and visitNot receive their children already rendered, so the string is built from
 * the leaves up.
 */
package app.drive.query;

import java.util.List;

import app.drive.bundle.AbstractBundleCollectionField;
import app.drive.bundle.BundleField;
import app.drive.filter.FilterVisitor;
import app.drive.filter.Operator;

/**
 * Renders a filter tree as text, e.g. and(cmp(=,title,a),not(has(starred))).
 */
public class FilterStringVisitor implements FilterVisitor<String> {

    @Override
    public String visitAll() {
        return "all()";
    }

    @Override
    public <T> String visitCollection(AbstractBundleCollectionField<T> field, T value) {
        return String.format("contains(%s,%s)", field.getName(), value);
    }

    @Override
    public <T> String visitComparison(Operator operator, BundleField<T> field, T value) {
        // Values go through %s, so a null value prints as "null" and commas or parentheses inside
        // a value are written as they are, with no quoting.
        return String.format("cmp(%s,%s,%s)", operator.name, field.getName(), value);
    }

    @Override
    public String visitFieldOnly(BundleField<?> field) {
        return String.format("fieldOnly(%s)", field.getName());
    }

    @Override
    public String visitLiteral(String value) {
        // The literal is returned as it is, with no wrapper around it as the other nodes have.
        return value;
    }

    @Override
    public String visitLogical(Operator operator, List<String> subFilters) {
        // Children are joined with commas and no spaces; an operator named "and" with an empty
        // list gives "and()".
        return operator.name + "(" + String.join(",", subFilters) + ")";
    }

    @Override
    public String visitNone() {
        return "none()";
    }

    @Override
    public String visitNot(String subFilter) {
        return String.format("not(%s)", subFilter);
    }

    @Override
    public <T> String visitValueField(BundleField<T> field, T value) {
        // A field "starred" with value true renders as has(starred,true).
        return String.format("has(%s,%s)", field.getName(), value);
    }
}
