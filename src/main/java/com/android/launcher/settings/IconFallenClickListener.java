package com.android.launcher.settings;

public class IconFallenClickListener {
    public IconFallenClickListener(Object p0) {
    }

}
