/*
 * A class with no fields or methods, unrelated to the interface delegate.LazyValue.
 */
package delegates;

public class LazyValue {
}
