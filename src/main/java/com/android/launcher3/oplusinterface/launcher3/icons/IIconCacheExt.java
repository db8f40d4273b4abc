/*
 * Extension for an IconCache, handed the cache through attach. It keeps a map of fancy drawables
 * keyed by FancyIconKey, which its members read, add to, remove from and clear. It also loads
 * icons for activities and components, fills in title and icon for a promise app, and sends
 * feature and debug messages by tag.
 */
package com.android.launcher3.oplusinterface.launcher3.icons;

import android.content.ComponentName;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.android.launcher.FancyIconKey;
import com.android.launcher.model.data.PromiseAppInfo;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.oplusinterface.common.IOplusCommonInterface;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public interface IIconCacheExt extends IOplusCommonInterface {

    /**
     * Exposes the ConcurrentHashMap itself, so callers on several threads can read it without
     * locks of their own.
     */
    ConcurrentHashMap<FancyIconKey, Drawable> getFancyIcons();

    Drawable getFancyIcon(ItemInfo itemInfoWithKey);

    void sendMessageForFeature(int tag);

    void sendMessageForDebug(int tag);

    void attach(IconCache iconCache);

    Bitmap getIcon(LauncherActivityInfo launcherActivityInfo, boolean z);

    Bitmap getSpecificIcon(ComponentName componentName);

    /**
     * Takes a Supplier rather than a PromiseAppInfo, so an implementation can build the value only
     * if it needs it; both item and supplier are marked non-null.
     */
    void getTitleAndIconForPromiseAppInfo(@NonNull ItemInfoWithIcon itemInfoWithIcon, @NonNull Supplier<PromiseAppInfo> supplier, boolean useLowResIcon, boolean z2);

    void putFancyIcon(com.android.launcher3.model.data.ItemInfo itemInfo, Drawable drawable);

    void removeFancyIcon(com.android.launcher3.model.data.ItemInfo itemInfo);

    /**
     * Takes the same item argument as removeFancyIcon, with the separate name marking a removal
     * across all locations.
     */
    void removeFancyIconAllLocation(com.android.launcher3.model.data.ItemInfo itemInfo);

    void clearFancyDrawable();

    void systemServicesReady();

    void setDumpParam(int i, long j);

    void dump(FileDescriptor fd, PrintWriter writer, String[] args);

    void cleanFancyIconEngine();

    /**
     * Takes a string key with a width and height (the parameter is spelled hight) and returns a
     * Drawable.
     */
    Drawable loadFancyIconCache(String dumpParam, int width, int hight);
}
