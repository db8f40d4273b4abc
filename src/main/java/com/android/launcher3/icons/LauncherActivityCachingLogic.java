/*
 * Tells the base icon cache how to read a LauncherActivityInfo: its component, user and label come
 * straight from the info, and its icon is drawn into a new bitmap.
 */
package com.android.launcher3.icons;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

/** Caching logic for LauncherActivityInfo: the activity's component, label and icon. */
public class LauncherActivityCachingLogic extends BaseCachingLogic<LauncherActivityInfo> {

    protected final boolean mUseAdaptiveIcons;

    public LauncherActivityCachingLogic(boolean useAdaptiveIcons) {
        mUseAdaptiveIcons = useAdaptiveIcons;
    }

    @Override
    public ComponentName getComponent(LauncherActivityInfo object) {
        return object.getComponentName();
    }

    @Override
    public UserHandle getUser(LauncherActivityInfo object) {
        return object.getUser();
    }

    @Override
    public CharSequence getLabel(LauncherActivityInfo object) {
        return object.getLabel();
    }

    @Override
    public BitmapInfo loadIcon(Context context, LauncherActivityInfo object) {
        Drawable d = object.getIcon(context.getResources().getDisplayMetrics().densityDpi);
        // Drawables without an intrinsic size report -1, and Bitmap.createBitmap rejects sizes
        // below 1, so each side is at least 1 pixel and such a drawable becomes a 1 by 1 bitmap.
        int w = Math.max(1, d.getIntrinsicWidth());
        int h = Math.max(1, d.getIntrinsicHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The bounds must match the bitmap before drawing, or the drawable would draw at whatever
        // bounds it held.
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(b));
        return BitmapInfo.fromBitmap(b);
    }
}
