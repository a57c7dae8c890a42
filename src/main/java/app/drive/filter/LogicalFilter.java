/*
 * Combines several filters under one Operator. Each child is kept twice: as a FilterHolder in
 * filters, which is what gets parcelled and visited, and as the bare Filter in subFilters. accept
 * visits every child first, collecting the results in list order, then passes them with the
 * operator to visitLogical. The parcel holds the operator as field 1 and the holder list as field
 * 2.
 */
package app.drive.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.drive.query.internal.FilterHolder;

import java.util.ArrayList;
import java.util.List;

import app.drive.query.Filter;

public final class LogicalFilter extends BaseFilter {

    public final List<FilterHolder> filters;

    public final Operator operator;

    public List<Filter> subFilters;

    public static final Parcelable.Creator<LogicalFilter> CREATOR = new LogicalFilterCreator();

    /**
     * The varargs form requires at least one child. subFilter always comes first and the rest
     * follow in argument order, so both lists get length subFilters.length + 1; for example, three
     * extra filters give four entries.
     */
    public LogicalFilter(Operator operator, Filter subFilter, Filter... subFilters) {
        this.operator = operator;
        filters = new ArrayList<FilterHolder>(subFilters.length + 1);
        filters.add(new FilterHolder(subFilter));

        this.subFilters = new ArrayList<Filter>(subFilters.length + 1);
        this.subFilters.add(subFilter);

        for (Filter filter : subFilters) {
            filters.add(new FilterHolder(filter));
            this.subFilters.add(filter);
        }
    }

    @Override
    public <T> T accept(FilterVisitor<T> visitor) {
        List<T> subResults = new ArrayList<T>();
        for (FilterHolder filter : filters) {
            // Calls accept on each holder's j with the same visitor, so nested filters are
            // resolved depth first before this level.
            subResults.add(filter.j.accept(visitor));
        }
        return visitor.visitLogical(operator, subResults);
    }

    /**
     * Builds both lists in the iterable's order; an empty iterable yields empty lists.
     */
    public LogicalFilter(Operator operator, Iterable<Filter> filters) {
        this.operator = operator;
        subFilters = new ArrayList<Filter>();
        this.filters = new ArrayList<FilterHolder>();
        for (Filter filter : filters) {
            subFilters.add(filter);
            this.filters.add(new FilterHolder(filter));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeParcelable(dest, 1, operator, flags, false);
        SafeParcelWriter.writeTypedList(dest, 2, filters, false);
        SafeParcelWriter.finishObjectHeader(dest, begin);
    }

    /**
     * Parcel path used by LogicalFilterCreator; only the holder list is set from the parcel.
     */
    public LogicalFilter(Operator operator, List<FilterHolder> filters) {
        this.operator = operator;
        this.filters = filters;
    }
}
