/*
 * Callbacks from gesture guide pages to their host: apply a navigation mode, decline, skip,
 * restart, or report a completed gesture.
 */
package com.android.launcher.guide.side;

public interface SideSlipGesturesGuideListener {
    void startUsingSideSlipGestures();

    void startUsingSwipeUpKey();

    void startUsingVirtualKey(boolean isResetNavigationMode);

    void notUsingSideSlipGestures();

    void onMotionEventSuccess();

    void skipGesturesGuideSteps();

    void startGestures();
}
