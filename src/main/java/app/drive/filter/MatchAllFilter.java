/*
 * Stateless filter whose accept calls visitAll. Its parcel form is an object header with no
 * fields, so rebuilding it needs no data.
 */
package app.drive.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class MatchAllFilter extends BaseFilter {

    @Override
    public <F> F accept(FilterVisitor<F> visitor) {
        return visitor.visitAll();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int begin = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.finishObjectHeader(dest, begin);
    }

    public static final Parcelable.Creator<MatchAllFilter> CREATOR = new MatchAllFilterCreator();
}
