/*
 * An empty class; it holds no state and declares no behaviour.
 */
package holders;

public class LazyHolder {
}
