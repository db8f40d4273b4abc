package com.android.launcher3.views;

/** Told when the panel open/close animation starts and ends. */
public interface PanelAnimationCallback {
}
