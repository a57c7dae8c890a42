/*
 * Stateless filter whose accept calls visitNone. Its parcel form is just an object header with no
 * fields inside, so nothing needs to be read to rebuild it.
 */
package app.drive.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class MatchNoneFilter extends BaseFilter {
    
    @Override
    public <F> F accept(FilterVisitor<F> visitor) {
        return visitor.visitNone();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
    
    public static final Parcelable.Creator<MatchNoneFilter> CREATOR = new MatchNoneFilterCreator();
}
