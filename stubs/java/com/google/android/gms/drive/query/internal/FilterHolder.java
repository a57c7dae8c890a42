// Stand-in for Google Play services' Drive FilterHolder: parcels any one filter in the slot (1..9) of its kind.
package com.google.android.gms.drive.query.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import app.drive.filter.CollectionFilter;
import app.drive.filter.ComparisonFilter;
import app.drive.filter.FieldOnlyFilter;
import app.drive.filter.FilterHolderCreator;
import app.drive.filter.LiteralFilter;
import app.drive.filter.LogicalFilter;
import app.drive.filter.MatchAllFilter;
import app.drive.filter.MatchNoneFilter;
import app.drive.filter.NotFilter;
import app.drive.filter.ValueFilter;
import app.drive.query.Filter;

public final class FilterHolder implements Parcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<FilterHolder> CREATOR = new FilterHolderCreator();

    /** Slots 1..9 in FilterHolderCreator's order; exactly one is set. */
    private final Filter[] slots = new Filter[9];

    /** The filter held. */
    public final Filter j;

    private static final Class<?>[] KINDS = {ComparisonFilter.class, FieldOnlyFilter.class, LogicalFilter.class,
            NotFilter.class, CollectionFilter.class, MatchAllFilter.class, ValueFilter.class, LiteralFilter.class,
            MatchNoneFilter.class};

    public FilterHolder(Filter filter) {
        if (filter == null) throw new NullPointerException("Null filter.");
        for (int i = 0; i < KINDS.length; i++) {
            if (KINDS[i].isInstance(filter)) slots[i] = filter;
        }
        // A filter of none of the nine kinds gets here with every slot null, where the library's
        // FilterHolder throws an IllegalArgumentException.
        j = filter;
        check();
    }

    public FilterHolder(ComparisonFilter<?> comparison, FieldOnlyFilter fieldOnly, LogicalFilter logical,
                        NotFilter not, CollectionFilter<?> collection, MatchAllFilter all, ValueFilter<?> value,
                        LiteralFilter literal, MatchNoneFilter none) {
        Filter[] given = {comparison, fieldOnly, logical, not, collection, all, value, literal, none};
        Filter held = null;
        for (int i = 0; i < given.length; i++) {
            slots[i] = given[i];
            if (held == null) held = given[i];
        }
        j = held;
        check();
    }

    private void check() {
        if (j == null) throw new IllegalArgumentException("Invalid filter: no filter set.");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(out);
        for (int i = 0; i < slots.length; i++) {
            SafeParcelWriter.writeParcelable(out, i + 1, slots[i], flags, false);
        }
        SafeParcelWriter.finishObjectHeader(out, start);
    }

    @Override
    public String toString() {
        return String.format("FilterHolder[%s]", j);
    }
}
