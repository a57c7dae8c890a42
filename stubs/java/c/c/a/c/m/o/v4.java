// Stand-in for protobuf-lite's repeated-field list (ProtobufList), shrunk name.
package c.c.a.c.m.o;

import java.util.List;

public interface v4<E> extends List<E> {
    /** Whether the list may still be written. */
    boolean a();
}
