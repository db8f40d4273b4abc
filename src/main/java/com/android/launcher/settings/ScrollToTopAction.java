package com.android.launcher.settings;

public class ScrollToTopAction {
    public ScrollToTopAction(Object p0) {
    }

}
