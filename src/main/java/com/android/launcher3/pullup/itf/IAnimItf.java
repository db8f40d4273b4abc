/*
 * Declares the operations of the pull-up search view's animator: shimmer start, stop and teardown,
 * progress-driven pull animation, reset and launching.
 */
package com.android.launcher3.pullup.itf;

/** The animations of the pull-up search view: its shimmer, its pull progress and the launch it ends in. */
public interface IAnimItf {
    void resetGSearchView();

    void startShimmer();

    void stopShimmer();

    void destroyShimmer();

    void doPullUpViewAnim(float progress);

    boolean isAnimating();

    void startLauncherActivity();

    boolean startProcess();
}
