package app.measurement.internal;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public final class BitSetUtils {
    private BitSetUtils() {
    }

    /** The bits as 64-bit words, lowest first, up to the last set bit. */
    public static List<Long> toLongList(BitSet bits) {
        List<Long> words = new ArrayList<>();
        for (long word : bits.toLongArray()) words.add(word);
        return words;
    }
}
