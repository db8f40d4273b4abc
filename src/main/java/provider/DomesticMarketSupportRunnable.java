/*
 * Declares a supplier: each call to get hands a T to its caller.
 */
package provider;

/**
 * Supplies an instance of T on each call, as the generated factories do.
 */
public interface DomesticMarketSupportRunnable<T> {
    T get();
}
