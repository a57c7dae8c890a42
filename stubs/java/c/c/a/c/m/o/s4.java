// Stand-in for protobuf-lite's repeated long field list (LongList), shrunk name.
package c.c.a.c.m.o;

import java.util.List;

public interface s4 extends List<Long> {
    /** Whether the list may still be written. */
    boolean a();
}
