/*
 * Gives every filter one shared string form: toString runs the filter through a
 * FilterStringVisitor and wraps the result as Filter[...].
 */
package app.drive.filter;

import app.drive.query.Filter;
import app.drive.query.FilterStringVisitor;
import app.common.parcel.ParcelableBase;

public abstract class BaseFilter extends ParcelableBase implements Filter {
    @Override
    public String toString() {
        FilterStringVisitor visitor = new FilterStringVisitor();
        return String.format("Filter[%s]", accept(visitor));
    }
}
