package com.android.launcher3.taskbar.allapps;

public interface OnLayoutChangeListener {
}
