/*
 * Only test must be written; onClick and apply both return test's result for the same client, so
 * one lambda fills all three.
 */
package callback;

/**
 * Runs the click that continues (or reverses) a recents animation; the result tells whether the
 * click was taken.
 */
@FunctionalInterface
public interface RecentClickCallback<T> {
    boolean test(T client);

    default boolean onClick(T client) {
        return test(client);
    }

    default boolean apply(T client) {
        return test(client);
    }
}
