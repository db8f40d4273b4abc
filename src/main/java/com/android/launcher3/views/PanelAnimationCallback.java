package com.android.launcher3.views;

/** A panel with an open animation that others wait for. */
public interface PanelAnimationCallback {
    /** How long the panel's open animation still runs, in milliseconds (0 once it is open). */
    long getOpenAnimationLeaveDuration();
}
