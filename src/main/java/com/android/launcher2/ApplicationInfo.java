/*
 * Builds an app entry from a resolved activity. The component comes from the activity's package
 * and class name, and the title from its label. The icon is drawn once into a fixed 72-pixel
 * square bitmap, scaled to fill it whatever its own size.
 */
package com.android.launcher2;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** An app of the all-apps list: a launcher activity with its title and icon. */
public class ApplicationInfo extends ItemInfo {
    /** The icons' size in pixels, the size of a lock-screen slot. */
    private static final int ICON_SIZE = 72;

    public CharSequence title;
    public ComponentName componentName;
    public Bitmap iconBitmap;

    public ApplicationInfo(PackageManager pm, ResolveInfo info) {
        componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        title = info.loadLabel(pm);
        Drawable icon = info.loadIcon(pm);
        iconBitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
        icon.draw(new Canvas(iconBitmap));
    }
}
