/*
 * Seed 1, hash 2 and multiplier 31 give 93. A null value throws NullPointerException, and overflow
 * wraps.
 */
package j2;

/**
 * One step of a field-by-field hash: (seed + hash of value) * multiplier.
 */
public class HashCodeCombiner {
    public static int combine(int seed, int multiplier, Object value) {
        return (seed + value.hashCode()) * multiplier;
    }
}
