package androidx.collection;

/**
 * Array-backed map, for small numbers of entries.
 */
public class l0_2<K, V> extends SimpleArrayMap<K, V> {
}
