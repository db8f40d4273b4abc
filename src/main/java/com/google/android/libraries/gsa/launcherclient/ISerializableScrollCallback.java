/*
 * Adds a single persistent-flags setter to the scroll callback.
 */
package com.google.android.libraries.gsa.launcherclient;

/** A scroll callback that also keeps the flags the overlay asks to persist. */
public interface ISerializableScrollCallback extends IScrollCallback {
    void setPersistentFlags(int flags);
}
