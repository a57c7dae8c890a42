/*
 * Wraps one child filter in a FilterHolder for visitNot. accept first visits the child with the
 * same visitor and then passes that result to visitNot, so the child is resolved before this
 * level. The holder is parcelled as field 1, and NotFilterCreator hands it back to the
 * FilterHolder constructor.
 */
package app.drive.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.drive.query.internal.FilterHolder;

import app.drive.query.Filter;

public final class NotFilter extends BaseFilter {

    public final FilterHolder filter;

    public NotFilter(Filter filter) {
        this.filter = new FilterHolder(filter);
    }

    @Override
    public<T> T accept(FilterVisitor<T> visitor) {
        return visitor.visitNot(filter.j.accept(visitor));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeParcelable(dest, 1, filter, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, begin);
    }

    public NotFilter(FilterHolder filter) {
        this.filter = filter;
    }

    public static final Parcelable.Creator<NotFilter> CREATOR = new NotFilterCreator();
}
