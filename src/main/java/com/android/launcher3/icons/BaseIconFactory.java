package com.android.launcher3.icons;

import android.content.Context;

/** Creates the icon bitmaps of the launcher (normalized, badged, shadowed). */
public class BaseIconFactory implements AutoCloseable {

    public static final float ICON_BADGE_SCALE = 0.444f;

    protected final Context mContext;
    protected final int mFillResIconDpi;
    protected final int mIconBitmapSize;

    public BaseIconFactory(Context context, int fillResIconDpi, int iconBitmapSize) {
        mContext = context.getApplicationContext();
        mFillResIconDpi = fillResIconDpi;
        mIconBitmapSize = iconBitmapSize;
    }

    public static int getBadgeSizeForIconSize(int iconSize) {
        return (int) (ICON_BADGE_SCALE * iconSize);
    }

    @Override
    public void close() {
    }

    /** Options of one icon creation. */
    public static class IconOptions {
    }
}
