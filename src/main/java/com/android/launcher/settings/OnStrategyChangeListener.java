package com.android.launcher.settings;

public interface OnStrategyChangeListener {
}
