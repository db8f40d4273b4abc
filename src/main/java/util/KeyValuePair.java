/*
 * Holds an immutable key and value, readable as fields or through getters. It defines no equals,
 * so two pairs match only when they are the same object.
 */
package util;

/** Two values that belong together: a key and its value. */
public class KeyValuePair<K, V> {
    public final K key;
    public final V value;

    public KeyValuePair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
