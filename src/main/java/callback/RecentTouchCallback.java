/*
 * A single-method interface, so a lambda taking the event can be passed.
 */
package callback;

/** Gets the touch events meant for a recents animation that is being reversed. */
@FunctionalInterface
public interface RecentTouchCallback<T> {
    void accept(T event);
}
