/*
 * InitializedOnFirstUse implements it, making the value inside its first getValue.
 */
package delegate;

/** A value made on first use and then kept. */
public interface LazyValue<T> {
    T getValue();

    /** Whether the value has been made yet. */
    boolean isInitialized();
}
