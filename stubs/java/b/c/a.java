// Stand-in for androidx.collection.ArrayMap (shrunk name b.c.a): a plain Map.
package b.c;

public class a<K, V> extends java.util.HashMap<K, V> {
}
