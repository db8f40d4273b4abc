package callback;

/**
 * Marks a component that receives remote callbacks; T is the component's own type.
 */
public interface LogBooleanHelper<T> {
}
