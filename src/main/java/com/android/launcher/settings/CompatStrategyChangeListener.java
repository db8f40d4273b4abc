package com.android.launcher.settings;

public class CompatStrategyChangeListener {
    public CompatStrategyChangeListener() {
    }

}
