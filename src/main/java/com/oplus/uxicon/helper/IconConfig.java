package com.oplus.uxicon.helper;

/**
 * Icon theme configuration of the device: which theme the icons are drawn in.
 */
public class IconConfig {
    private int mTheme;

    public int getTheme() {
        return mTheme;
    }

    public void setTheme(int theme) {
        mTheme = theme;
    }
}
