package com.android.launcher.settings;

public class MaterialBlurJumpClickListener {
    public MaterialBlurJumpClickListener(Object p0) {
    }

}
