package app.drive.query;

import android.os.Parcelable;

import app.drive.filter.FilterVisitor;

/**
 * A parcelable query filter that a FilterVisitor walks bottom-up.
 */
public interface Filter extends Parcelable {
    <T> T accept(FilterVisitor<T> visitor);
}
