// Stand-in for protobuf-lite's AbstractMessageLite.Builder.addAll, shrunk name.
package c.c.a.c.m.o;

import java.util.List;

public abstract class q3 {
    /** Appends every value; a null iterable or element is an error. */
    public static <T> void h(Iterable<T> values, List<? super T> list) {
        if (values == null) throw new NullPointerException();
        for (T value : values) {
            if (value == null) throw new NullPointerException("Element at index " + list.size() + " is null.");
            list.add(value);
        }
    }
}
