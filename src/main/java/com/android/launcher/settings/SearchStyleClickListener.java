package com.android.launcher.settings;

public class SearchStyleClickListener {
    public SearchStyleClickListener(Object p0) {
    }

}
