/*
 * Callbacks through which the launcher client reports overlay scroll progress and changes in
 * service state.
 */
package com.google.android.libraries.gsa.launcherclient;

/** What the launcher client tells the launcher about the overlay. */
public interface IScrollCallback {
    /** The overlay slid in by the given fraction (0 hidden, 1 fully shown). */
    void onOverlayScrollChanged(float progress);

    void onServiceStateChanged(boolean overlayAttached);
}
