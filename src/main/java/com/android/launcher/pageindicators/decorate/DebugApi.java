/*
 * Implementers supply only getTag. getModule defaults to null, so code that reads module must
 * allow for none.
 */
package com.android.launcher.pageindicators.decorate;

/**
 * Something that logs under its own module and tag (read as the properties {@code module} and
 * {@code tag} by Kotlin callers).
 */
public interface DebugApi {

    /** The module the logs go under; none by default. */
    default String getModule() {
        return null;
    }

    String getTag();
}
