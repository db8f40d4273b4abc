/*
 * Builds an extension instance from a base object, possibly null.
 */
package com.oplus.ext.core;

public interface IExtCreator<T> {
    T createExtWith(Object base);
}
