/*
 * Holds an immutable pair of values readable as fields or through getters; it defines no equals,
 * so pairs compare by identity.
 */
package util;

/** Two values kept together: {@link #first} and {@link #second}. */
public class UxSettings<A, B> {
    public final A first;
    public final B second;

    public UxSettings(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
