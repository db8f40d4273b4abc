/*
 * Narrows AutoCloseable so that close declares no checked exception, and try-with-resources needs
 * no catch.
 */
package com.android.launcher3.util;

/** A {@link AutoCloseable} whose close does not throw. */
public interface SafeCloseable extends AutoCloseable {

    @Override
    void close();
}
