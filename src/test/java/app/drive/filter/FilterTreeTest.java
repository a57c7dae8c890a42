/*
 * Checks the filter classes through one tree that holds each filter kind. StringField and
 * StringsField are minimal bundle fields for the tree to refer to. One test renders the tree with
 * the string visitor and with toString. Another sends it through a Parcel and FilterHolderCreator,
 * and a third checks that a parcel without an object header is refused.
 */
package app.drive.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.drive.query.internal.FilterHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;

import app.drive.bundle.AbstractBundleCollectionField;
import app.drive.bundle.AbstractBundleField;
import app.drive.bundle.BundleCollectionField;
import app.drive.bundle.BundleValueField;
import app.drive.query.Filter;

@RunWith(RobolectricTestRunner.class)
public class FilterTreeTest {

    /**
     * Reads and writes one String stored under its field name in a Bundle.
     */
    static final class StringField extends AbstractBundleField<String> implements BundleValueField<String> {
        StringField(String name) {
            super(name, 0);
        }

        @Override
        public String readValue(Bundle bundle) {
            return bundle.getString(fieldName);
        }

        @Override
        public void writeValue(Bundle bundle, String value) {
            bundle.putString(fieldName, value);
        }
    }

    /**
     * Like StringField, but the value is a collection stored as a string ArrayList.
     */
    static final class StringsField extends AbstractBundleCollectionField<String> implements BundleCollectionField<String> {
        StringsField(String name) {
            super(name, new ArrayList<>(), new ArrayList<>(), 0);
        }

        @Override
        public Collection<String> readValue(Bundle bundle) {
            return bundle.getStringArrayList(fieldName);
        }

        @Override
        public void writeValue(Bundle bundle, Collection<String> value) {
            // The value is copied into a new ArrayList, because putStringArrayList accepts only an
            // ArrayList.
            bundle.putStringArrayList(fieldName, new ArrayList<>(value));
        }
    }

    static final StringField TITLE = new StringField("title");
    static final StringField MIME = new StringField("mimeType");
    static final StringsField PARENTS = new StringsField("parents");

    /**
     * An AND of four children that between them use comparison, not, field-only, collection,
     * value, match-all, match-none and literal filters.
     */
    private static Filter tree() {
        return new LogicalFilter(Operator.AND,
                new ComparisonFilter<>(Operator.EQUAL, TITLE, "save1"),
                new NotFilter(new FieldOnlyFilter(MIME)),
                new LogicalFilter(Operator.OR, new CollectionFilter<>(PARENTS, "root"), new ValueFilter<>(TITLE, "x")),
                new LogicalFilter(Operator.OR, new MatchAllFilter(), new MatchNoneFilter(), new LiteralFilter("raw")));
    }

    /**
     * Each child is rendered in order inside its parent's parentheses, and the children are joined
     * by commas with no spaces.
     */
    private static final String TEXT = "and(cmp(=,title,save1),not(fieldOnly(mimeType)),"
            + "or(contains(parents,root),has(title,x)),or(all(),none(),raw))";

    @Test
    public void visitorWalksTheTreeBottomUp() {
        Filter filter = tree();
        assertEquals(TEXT, filter.accept(new app.drive.query.FilterStringVisitor()));
        // toString wraps the same visitor text in "Filter[...]".
        assertEquals("Filter[" + TEXT + "]", filter.toString());
    }

    @Test
    public void treeSurvivesParcelThroughFilterHolderCreator() {
        Parcel parcel = Parcel.obtain();
        new FilterHolder(tree()).writeToParcel(parcel, 0);
        parcel.writeInt(77); // data after the object stays readable
        // The parcel is rewound so the creator reads from the first byte written.
        parcel.setDataPosition(0);

        FilterHolder read = (FilterHolder) new FilterHolderCreator().createFromParcel(parcel);
        assertTrue(read.j instanceof LogicalFilter);
        assertEquals(Operator.AND, ((LogicalFilter) read.j).operator);
        assertEquals("Filter[" + TEXT + "]", read.j.toString());
        // The trailing int reads back as 77 only if the creator consumed exactly the filter's
        // bytes.
        assertEquals(77, parcel.readInt());
        parcel.recycle();
    }

    @Test(expected = SafeParcelReader.ParseException.class)
    public void parcelWithoutObjectHeaderIsRejected() {
        Parcel parcel = Parcel.obtain();
        // Two bare ints stand where the object header belongs, so createFromParcel throws
        // ParseException.
        parcel.writeInt(1);
        parcel.writeInt(4);
        parcel.setDataPosition(0);
        try {
            new FilterHolderCreator().createFromParcel(parcel);
        } finally {
            // The parcel is recycled even when the expected exception is thrown.
            parcel.recycle();
        }
    }
}
