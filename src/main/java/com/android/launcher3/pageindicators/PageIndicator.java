/*
 * Contract for page indicators fed a marker count, active marker and scroll position, with no-op
 * auto-hide and animation hooks.
 */
package com.android.launcher3.pageindicators;

public interface PageIndicator {
    void setActiveMarker(int activePage);

    void setMarkersCount(int numMarkers);

    void setScroll(int currentScroll, int totalScroll);

    default void setShouldAutoHide(boolean shouldAutoHide) {
    }

    default void skipAnimationsToEnd() {
    }

    default void pauseAnimations() {
    }
}
