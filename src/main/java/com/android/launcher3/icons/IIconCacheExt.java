/*
 * Declares the extension points an icon cache delegates to: recording the icon size, fetching or
 * caching bitmaps for activities, components and shortcuts, filling a promise app's title and
 * icon, and loading fancy icons at sizes for the workspace, taskbar, taskbar folders and recents,
 * plus morph variants carrying a badge type, value and format. attach hands the implementation the
 * IconCache it works with.
 */
package com.android.launcher3.icons;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.android.launcher.model.data.PromiseAppInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.oplus.fancyicon.morphicon.FancyIconFormat;

import java.util.function.Supplier;

public interface IIconCacheExt {

    void saveIconSize(int pxIconSize);

    /**
     * cache deep shortcuts that has been created icon to sdcard when debugging
     */
    void saveDeepShortcutIconToSdcardWhenDebug(ItemInfoWithIcon itemInfoWithIcon);

    Bitmap getIcon(LauncherActivityInfo info, boolean flattenDrawable);

    boolean applyCacheEntryNeedUpdateTitle(ItemInfoWithIcon itemInfoWithIcon);

    Bitmap getSpecificIcon(ComponentName cn);

    void attach(IconCache iconCache);

    /**
     * 获取图标和标题
     */
    void getTitleAndIconForPromiseAppInfo(ItemInfoWithIcon itemInfo, Supplier<PromiseAppInfo> appInfoSupplier,
            boolean needTitle, boolean needIcon);

    /**
     * 载入 fancy icon
     */
    Drawable loadFancyIcon(String packageName, int compatIconSize, int iconResId);

    Drawable loadFancyIconForTaskBarFolderIcon(String packageName, int width, int height);

    Drawable loadFancyIconForTaskBar(String packageName, int width, int height);

    Drawable loadFancyIconForRecent(String packageName, int width, int height);

    Drawable loadFancyIconMorphForFLV(Context context, ComponentName info, int badgeType, int badgeValue, FancyIconFormat format);

    Drawable loadFancyIconMorph(Context context, ComponentName info, int badgeType, int badgeValue, FancyIconFormat format);
}
