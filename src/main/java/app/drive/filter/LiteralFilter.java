/*
 * Filter carrying a raw string, which accept passes unchanged to visitLiteral. writeToParcel
 * stores the string as field 1, and LiteralFilterCreator, assigned as CREATOR, reads it back.
 */
package app.drive.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class LiteralFilter extends BaseFilter {

    public final String value;

    public static final Parcelable.Creator<LiteralFilter> CREATOR = new LiteralFilterCreator();

    public LiteralFilter(String value) {
        this.value = value;
    }

    @Override
    public <F> F accept(FilterVisitor<F> visitor) {
        return visitor.visitLiteral(value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int begin = SafeParcelWriter.beginObjectHeader(dest);
        // With false, a null value writes nothing for field 1.
        SafeParcelWriter.writeString(dest, 1, value, false);
        SafeParcelWriter.finishObjectHeader(dest, begin);
    }
}
