package com.android.launcher3.icons;

import android.content.Context;

/** Wrapper class to provide access to BaseIconFactory and also to provide pool of this class. */
public class LauncherIcons extends BaseIconFactory {

    protected LauncherIcons(Context context, int fillResIconDpi, int iconBitmapSize) {
        super(context, fillResIconDpi, iconBitmapSize);
    }
}
