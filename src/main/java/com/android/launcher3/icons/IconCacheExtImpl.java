/*
 * Extends the launcher icon cache, working on the IconCache given to attach. Promise app entries
 * and launcher activity icons are looked up through the host's cacheLocked with a caching logic,
 * under this object's monitor. Specific icons come from a configured list and are loaded from a
 * partition file, then themed. Fancy drawables live in a concurrent map keyed by FancyIconKey;
 * putFancyIcon fills it, and a drawable that is an IAppsFancyDrawable gets onCleanUp when removed
 * or cleared. loadFancyIconCache asks a lazily created icon engine for a drawable without storing
 * it. attach must precede any call that uses the host.
 */
package com.android.launcher3.icons;

import android.content.ComponentName;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.android.common.debug.LogUtils;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.BitmapUtils;
import com.android.launcher.FancyIconKey;
import com.android.launcher.layout.OplusAutoInstallParser;
import com.android.launcher.model.data.PromiseAppInfo;
import com.android.launcher.theme.OplusUIEngine;
import com.android.launcher3.icons.cache.BaseIconCache;
import com.android.launcher3.icons.cache.CachingLogic;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.oplusinterface.common.IOplusCommonInterface;
import com.android.launcher3.oplusinterface.launcher3.icons.IIconCacheExt;
import com.oplus.iconctrl.IAppsFancyDrawable;
import com.oplus.iconctrl.IAppsIconsEngineCtrl;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class IconCacheExtImpl implements IIconCacheExt {

    public static final String TAG = "IconCacheExtImpl";
    /**
     * Only the starting capacity; the map grows as entries are added.
     */
    private static final int INITIAL_FANCY_ICON_CACHE_CAPACITY = 5;

    private IconCache mHost;
    /**
     * Caching logic used only by getTitleAndIconForPromiseAppInfo.
     */
    private final CachingLogic<PromiseAppInfo> mPromiseAppInfoCachingLogic =
            new OplusPromiseAppCachingLogic();
    /**
     * Concurrent map because several callers may read and change it; the same instance is handed
     * out by getFancyIcons.
     */
    private final ConcurrentHashMap<FancyIconKey, Drawable> mFancyCache =
            new ConcurrentHashMap<FancyIconKey, Drawable>(INITIAL_FANCY_ICON_CACHE_CAPACITY);
    /**
     * Created on the first loadFancyIconCache call, cleared by cleanFancyIconEngine and recreated
     * on the next load.
     */
    private IAppsIconsEngineCtrl mIAppsIconsEngineCtrl;

    public IconCacheExtImpl() {
        LogUtils.d(TAG, "oplus interface constrated end ");
    }

    public static final int MESSAGE_FEATURE_BASE = 1000;
    public static final int MESSAGE_DEBUG_BASE = 5000;

    public void attach(IconCache host) {
        mHost = host;
    }

    public void sendMessageForFeature(int tag) {

    }

    public void sendMessageForDebug(int tag) {
    }

    public void setDumpParam(int tag, long params) {
    }

    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {

    }

    public void systemServicesReady() {

    }

    /**
     * Fetches or builds the cache entry for the item's target component and user, then applies it
     * to the item. Being synchronized, it shares this object's lock with getIcon.
     */
    @Override
    public synchronized void getTitleAndIconForPromiseAppInfo(@NonNull ItemInfoWithIcon info,
            @NonNull Supplier<PromiseAppInfo> appInfoSupplier,
            boolean useLowResIcon,
            boolean usePackageIcon) {
        BaseIconCache.CacheEntry entry = mHost.cacheLocked(info.getTargetComponent(),
                info.user, appInfoSupplier, mPromiseAppInfoCachingLogic, usePackageIcon,
                useLowResIcon);
        mHost.applyCacheEntry(entry, info);
    }

    @Override
    public Bitmap getSpecificIcon(ComponentName componentName) {
        // A null component or an empty list yields null without any parsing.
        if (componentName == null) {
            return null;
        }
        List<String> specificIconList = AppFeatureUtils.INSTANCE.getSpecificIconList();
        if (specificIconList.size() <= 0) {
            return null;
        }
        String componentNameString = componentName.flattenToString();
        // Each entry must split on ':' into exactly three parts, the first equal to the flattened
        // component. The other two parts and the screen density are passed to the bitmap loader.
        // Example: an entry "pkg/pkg.Main:a:b" matches pkg/pkg.Main and loads a/b. If that load
        // returns null, later entries are still tried; the first bitmap loaded is themed and
        // returned.
        for (String iconSource : specificIconList) {
            String[] iconFile = iconSource.split(":");
            if (iconFile.length == 3 && iconFile[0].equals(componentNameString)) {
                Bitmap iconDrawable = OplusAutoInstallParser.Companion.getDrawableFromSpecificPartition(iconFile[1], iconFile[2],
                                mHost.mContext.getResources().getConfiguration().densityDpi);
                if (iconDrawable != null) {
                    LogUtils.d(TAG,
                            "Using icon from " + iconFile[1] + "/" + iconFile[2] + " for "
                                    + iconFile[0]);
                    return BitmapUtils.INSTANCE.convertToThemeStyle(mHost.mContext,
                            iconDrawable);
                }
            }
        }
        return null;
    }

    @Override
    public void clearFancyDrawable() {
        // Every IAppsFancyDrawable gets onCleanUp before the map is emptied.
        Iterator<Map.Entry<FancyIconKey, Drawable>> iterator = mFancyCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<FancyIconKey, Drawable> entry = iterator.next();
            Drawable drawable = entry.getValue();
            if (drawable instanceof IAppsFancyDrawable) {
                ((IAppsFancyDrawable) drawable).onCleanUp();
            }
        }
        mFancyCache.clear();
    }

    @Override
    public void putFancyIcon(ItemInfo info, Drawable drawable) {
        // A null info or drawable is ignored, and the size is logged either way.
        if (info != null && drawable != null) {
            FancyIconKey key = new FancyIconKey(info);
            mFancyCache.put(key, drawable);
        }
        LogUtils.d(TAG, "putFancyIcon mFancyCache size is = " + mFancyCache.size());
    }

    @Override
    public void removeFancyIcon(ItemInfo info) {
        if (info == null) {
            return;
        }
        FancyIconKey key = new FancyIconKey(info);
        // A missing key gives null, which fails the instanceof test, so only the remove runs and
        // it changes nothing.
        Drawable drawable = mFancyCache.get(key);
        if (drawable instanceof IAppsFancyDrawable) {
            ((IAppsFancyDrawable) drawable).onCleanUp();
        }
        mFancyCache.remove(key);
    }

    @Override
    public void removeFancyIconAllLocation(ItemInfo info) {
        if (info == null) {
            return;
        }
        ComponentName name = info.getTargetComponent();
        if (name == null) {
            return;
        }
        // Matches on package and class name only, so every key for the item's component is
        // removed, whatever its other fields. ConcurrentHashMap iterators allow removal during
        // iteration without ConcurrentModificationException.
        Iterator<Map.Entry<FancyIconKey, Drawable>> iterator = mFancyCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<FancyIconKey, Drawable> entry = iterator.next();
            FancyIconKey key = entry.getKey();
            if (name.getPackageName().equals(key.getPackageName())
                    && name.getClassName().equals(key.getClassName())) {
                Drawable drawable = entry.getValue();
                if (drawable instanceof IAppsFancyDrawable) {
                    ((IAppsFancyDrawable) drawable).onCleanUp();
                }
                mFancyCache.remove(key);
            }
        }
    }

    @Override
    public Drawable getFancyIcon(ItemInfo info) {
        // Null info returns null; otherwise a fresh key is built and looked up, which relies on
        // FancyIconKey equality and hashing.
        if (info != null) {
            FancyIconKey key = new FancyIconKey(info);
            Drawable drawable = mFancyCache.get(key);
            return drawable;
        }
        return null;
    }

    @Override
    public ConcurrentHashMap<FancyIconKey, Drawable> getFancyIcons() {
        // Returns the live map, so changes made by callers act on this cache directly.
        return mFancyCache;
    }

    @Override
    public void cleanFancyIconEngine() {
        // The next loadFancyIconCache call creates a new engine.
        mIAppsIconsEngineCtrl = null;
    }

    @Override
    public Drawable loadFancyIconCache(String packageName, int userId, int priority) {
        // The engine is created from the application context. If creation returns null, this call
        // returns null and creation is tried again on the next call.
        if (mIAppsIconsEngineCtrl == null) {
            mIAppsIconsEngineCtrl = OplusUIEngine.createAppsIconsCtrl(
                    mHost.mContext.getApplicationContext());
        }
        Drawable tmpDrawable = null;
        if (mIAppsIconsEngineCtrl != null) {
            tmpDrawable = mIAppsIconsEngineCtrl.getIcon(packageName, userId, priority);
        }
        LogUtils.d(TAG, "loadFancyIconCache packageName = " + packageName
                    + " drawable = " + tmpDrawable);
        return tmpDrawable;
    }

    @Override
    public Bitmap getIcon(LauncherActivityInfo info, boolean flattenDrawable) {
        // false fills the usePackageIcon slot of cacheLocked; flattenDrawable fills the
        // useLowResIcon slot.
        synchronized (this) {
            // Check the cache first.
            BaseIconCache.CacheEntry entry = mHost.cacheLocked(info.getComponentName(),
                    info.getUser(),
                    () -> info,
                    mHost.mLauncherActivityInfoCachingLogic,
                    false, flattenDrawable);
            // Returns the bitmap of the cache entry found or built while this object's lock is
            // held.
            return entry.bitmap.icon;
        }
    }

    @Override
    public IOplusCommonInterface getDefault() {
        return null;
    }
}
