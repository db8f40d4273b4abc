package androidx.collection;

/**
 * The launcher's array map.
 */
public class a_2<K, V> extends ArrayMap<K, V> {
}
