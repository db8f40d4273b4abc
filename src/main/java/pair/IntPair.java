/*
 * Holds an immutable pair of values with value equality, so pairs work as map keys or set members
 * and print readably in logs.
 */
package pair;

import java.util.Objects;

/** Two values, read with getFirst / getSecond (first / second from Kotlin). */
public final class IntPair<A, B> {
    private final A mFirst;
    private final B mSecond;

    public IntPair(A first, B second) {
        mFirst = first;
        mSecond = second;
    }

    public A getFirst() {
        return mFirst;
    }

    public B getSecond() {
        return mSecond;
    }

    /**
     * Compares both values null-safely and ignores the type arguments, so (1, "a") equals any
     * other pair holding 1 and "a"; a null argument fails instanceof and gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IntPair)) {
            return false;
        }
        IntPair<?, ?> other = (IntPair<?, ?>) o;
        return Objects.equals(mFirst, other.mFirst) && Objects.equals(mSecond, other.mSecond);
    }

    /**
     * Built from the same two values as equals, so equal pairs hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mFirst, mSecond);
    }

    @Override
    public String toString() {
        return "(" + mFirst + ", " + mSecond + ")";
    }
}
