/*
 * Parcelable operator identified only by its name string, with shared constants for comparisons,
 * logic and contains. equals and hashCode use the name alone, so two separately built Operators
 * with the same name are equal even though they are different instances. The name is the only
 * parcelled field, id 1.
 */
package app.drive.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import app.common.parcel.ParcelableBase;

public final class Operator extends ParcelableBase {

    public static final Operator EQUAL = new Operator("=");
    public static final Operator LESS_THAN = new Operator("<");
    public static final Operator LESS_THAN_OR_EQUAL = new Operator("<=");
    public static final Operator GREATER_THAN = new Operator(">");
    public static final Operator GREATER_THAN_OR_EQUAL = new Operator(">=");
    public static final Operator AND = new Operator("and");
    public static final Operator OR = new Operator("or");
    /**
     * Left blank here and assigned in the static block below, after the discarded "not" instance
     * is built.
     */
    public static final Operator CONTAINS;

    public final String name;

    static {
        // The "not" operator is created but never kept.
        new Operator("not");
        CONTAINS = new Operator("contains");
    }

    public Operator(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Operator operator = (Operator) o;

        // Two null names count as equal; a null name never equals a non-null one.
        return name == null ? operator.name == null : name.equals(operator.name);
    }

    @Override
    public int hashCode() {
        int result = name == null ? 0 : name.hashCode();
        // Adds 31 to the name's hash, so a null name hashes to 31, and equal names give equal
        // hashes, as equals requires.
        return 31 + result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int begin = SafeParcelWriter.beginObjectHeader(dest);
        // With false, a null name writes nothing for field 1.
        SafeParcelWriter.writeString(dest, 1, name, false);
        SafeParcelWriter.finishObjectHeader(dest, begin);
    }

    public static final Parcelable.Creator<Operator> CREATOR = new OperatorCreator();
}
