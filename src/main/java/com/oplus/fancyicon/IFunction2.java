/*
 * Two-argument function returning a result, usable as a lambda target.
 */
package com.oplus.fancyicon;

@FunctionalInterface
public interface IFunction2<T, Y, R> {
    R apply(T t, Y y);
}
