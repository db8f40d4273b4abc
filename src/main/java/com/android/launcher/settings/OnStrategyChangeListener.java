package com.android.launcher.settings;

public interface OnStrategyChangeListener {
    void onStrategyChange(PagerLabelStrategy strategy);
}
