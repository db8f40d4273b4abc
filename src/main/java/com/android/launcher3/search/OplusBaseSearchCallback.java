/*
 * Callback through which a search owner is told to leave search mode.
 */
package com.android.launcher3.search;

public interface OplusBaseSearchCallback<T> {
    void exitSearchMode();
}
