/*
 * Supplies icon-pack drawables for launcher activities and lists the icons a pack offers. One
 * lazily created instance holds a single parsed IconPackDrawables for the current pack name.
 * checkIconPack rebuilds that object only when the requested name changes or none is held, so
 * every drawable lookup calls it first. getIconPackItems keeps a process-wide cache of up to five
 * packs' item lists, guarded by sCacheLock, plus a set of packs being parsed so that concurrent
 * callers wait for one parse instead of repeating it. The remaining methods read or write the pack
 * name held in a Configuration and reach hidden platform members by reflection.
 */
package com.oplus.uxicon.ui.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.OplusPackageManager;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.OplusBaseConfiguration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.android.common.debug.DebugLogger;
import com.android.common.util.ErrorLogger;
import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.ui.util.IconPackDrawables.IconKey;
import com.oplus.wrapper.content.pm.ComponentInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class UxIconPackLoader {
    private static final int MAX_ICON_PACK_CACHE_SIZE = 5;
    private static final String TAG = "UxIconPackLoader";
    private static ArrayList<IconKey> sIconPackCache = null;
    /**
     * Parsed pack for mCurrentIconPackName; stays null until a load succeeds and is reset to null
     * when a reload fails.
     */
    private IconPackDrawables mIconPackUtil;
    /**
     * Starts true so the first checkIconPack call always loads, even for a name equal to the
     * initial empty string.
     */
    private boolean mNeedUpdateIconMap = true;
    private String mCurrentIconPackName = "";
    private static final Object sCacheLock = new Object();
    /**
     * Insertion order makes the first key the oldest entry added, which is what getIconPackItems
     * evicts when the cache is full.
     */
    private static final Map<String, ArrayList<IconKey>> sIconPackItemsCache = new LinkedHashMap();
    /**
     * Pack names whose items one thread is parsing right now; other callers for the same name wait
     * on sCacheLock until the name is removed.
     */
    private static final Set<String> sParsingInProgress = new HashSet();
    /**
     * volatile lets the unlocked first check in getInstance see a fully constructed instance
     * published by another thread.
     */
    private static volatile UxIconPackLoader sInstance = null;

    private UxIconPackLoader() {
    }

    /**
     * Null arguments return at once and leave the held pack as it is.
     */
    private void checkIconPack(String iconPackName, PackageManager pm) {
        if (pm == null || iconPackName == null) {
            return;
        }
        try {
            if (!this.mCurrentIconPackName.equals(iconPackName)) {
                this.mCurrentIconPackName = iconPackName;
                this.mNeedUpdateIconMap = true;
            }
            ExceptionLogHelper.ensureInit();
            if (this.mNeedUpdateIconMap || this.mIconPackUtil == null) {
                // Cleared before reloading so that if getResourcesForApplication or load throws,
                // callers see null and fall back, and mNeedUpdateIconMap stays true so the next
                // call retries.
                this.mIconPackUtil = null;
                Resources packagesResources = pm.getResourcesForApplication(iconPackName);
                this.mIconPackUtil = new IconPackDrawables(iconPackName, packagesResources);
                this.mIconPackUtil.load();
                this.mNeedUpdateIconMap = false;
            }
        } catch (Exception e) {
            DebugLogger.logException(e, new StringBuilder("generateIconPackDrawable:"), TAG);
        }
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static UxIconPackLoader getInstance() {
        if (sInstance == null) {
            synchronized (UxIconPackLoader.class) {
                if (sInstance == null) {
                    sInstance = new UxIconPackLoader();
                }
            }
        }
        return sInstance;
    }

    /**
     * Writes the name into the configuration's extra part in place and returns the same object; if
     * the cast or write fails, the configuration comes back unchanged.
     */
    public Configuration applyIconPack(Configuration configuration, String iconPackName) {
        try {
            OplusBaseConfiguration oplusBaseConfiguration = (OplusBaseConfiguration) ReportAlarmListener.cast(OplusBaseConfiguration.class, configuration);
            oplusBaseConfiguration.mOplusExtraConfiguration.mIconPackName = iconPackName;
            return configuration;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return configuration;
        }
    }

    /**
     * When the pack cannot be loaded, or has no entry for componentName, the caller's srcDrawable
     * is returned as is.
     */
    public Drawable generateIconPackDrawable(String iconPackName, Context context, Drawable srcDrawable, Resources resources, ComponentName componentName) {
        checkIconPack(iconPackName, context.getPackageManager());
        return this.mIconPackUtil != null ? this.mIconPackUtil.getIconDrawableOrDefault(componentName, srcDrawable) : srcDrawable;
    }

    /**
     * Returns null on any reflection failure; loadDrawableFromIconPack then gives up and returns
     * null.
     */
    public PackageManager getAppPackageManager(LauncherActivityInfo launcherInfo) {
        try {
            // LauncherActivityInfo keeps the app's PackageManager in a hidden field
            Field mm = launcherInfo.getClass().getDeclaredField("mPm");
            mm.setAccessible(true);
            return (PackageManager) mm.get(launcherInfo);
        } catch (Exception e) {
            ErrorLogger.logError("get app package manager error: ", TAG, e);
            return null;
        }
    }

    /**
     * Builds one page of at most 28 icons starting at useListIndex. Example: with 60 items, index
     * 28 gives items 28 to 55, index 56 gives 56 to 59, and index 60 gives an empty map. Returns
     * null only for a null pack name; a missing package yields an empty map.
     */
    public Map<IconKey, Drawable> getIconPackAllIcons(Context context, String iconPackName, int useListIndex, ArrayList<IconKey> cacheList) {
        if (iconPackName == null) {
            return null;
        }
        Map<IconKey, Drawable> icons = new LinkedHashMap<>();
        PackageManager pm = context.getPackageManager();
        List<IconKey> useList = new ArrayList<>();
        try {
            Resources res = pm.getResourcesForApplication(iconPackName);
            if (cacheList == null) {
                cacheList = UxIconPackHelper.getIconPackItems(context, iconPackName);
            }
            useList = new ArrayList<>();
            Log.e(TAG, "getIconPackAllIcons setData startPosition = " + useListIndex + " cache: " + cacheList.size());
            int cacheSize = cacheList.size();
            // The item count is capped at 100000, so entries beyond that index are never paged.
            int endIndex = 100000;
            if (100000 > cacheSize) {
                endIndex = cacheList.size();
            }
            // at most 28 items per page
            if (useListIndex + 28 <= endIndex) {
                // subList is a view of cacheList, not a copy.
                useList = cacheList.subList(useListIndex, useListIndex + 28);
            } else if (useListIndex < endIndex) {
                useList = cacheList.subList(useListIndex, endIndex);
            }
            int pageSize = useList.size();
            if (pageSize > 0) {
                for (IconKey entry : useList) {
                    int resourceId = entry.drawableId;
                    if (resourceId < 0) {
                        // A negative id means the entry holds only a name; getIdentifier returns 0
                        // when no such drawable exists, which the checks below treat as invalid.
                        resourceId = res.getIdentifier(entry.drawableName, "drawable", iconPackName);
                    }
                    boolean isDrawable = false;
                    if (resourceId > 0) {
                        try {
                            // Rejects ids of other resource types; an id that no longer resolves
                            // throws here, leaving isDrawable false so the entry is skipped.
                            isDrawable = "drawable".equals(res.getResourceTypeName(resourceId));
                        } catch (Resources.NotFoundException e2) {
                            Log.w(TAG, "getIconPackAllIcons invalid resource ID, drawableName: " + entry.drawableName + ", drawableId: 0x" + Integer.toHexString(resourceId));
                        }
                    }
                    if (resourceId > 0 && isDrawable) {
                        try {
                            Drawable drawable = res.getDrawable(resourceId, null);
                            if (drawable != null) {
                                icons.put(entry, drawable);
                            } else {
                                Log.w(TAG, "getIconPackAllIcons drawable is null, drawableName: " + entry.drawableName + ", drawableId: 0x" + Integer.toHexString(resourceId));
                            }
                        } catch (Resources.NotFoundException e3) {
                            Log.e(TAG, "getIconPackAllIcons Resources.NotFoundException, drawableName: " + entry.drawableName + ", drawableId: 0x" + Integer.toHexString(resourceId) + ", error: " + e3.getMessage());
                        } catch (Exception e4) {
                            Log.e(TAG, "getIconPackAllIcons Exception, drawableName: " + entry.drawableName + ", drawableId: 0x" + Integer.toHexString(resourceId) + ", error: " + e4.getMessage());
                        }
                    } else {
                        // Entries with no name are skipped without a log line.
                        String drawableName = entry.drawableName;
                        if (drawableName != null && !drawableName.isEmpty()) {
                            Log.w(TAG, "getIconPackAllIcons getIdentifier failed, drawableName: " + entry.drawableName + ", drawableId: " + resourceId);
                        }
                    }
                }
            }
            Log.d(TAG, "getAllIconPackDrawable --- " + iconPackName + " size: " + icons.size() + " useList: " + useList.size());
        } catch (PackageManager.NameNotFoundException e6) {
            Log.e(TAG, "PackageManager NameNotFoundException --- " + e6 + " name: " + iconPackName);
        } catch (Resources.NotFoundException e7) {
            Log.e(TAG, "Resources NameNotFoundException --- " + e7);
        }
        return icons;
    }

    /**
     * Returns a fresh copy of the pack's item list, so callers may change it without touching the
     * cache. Returns null for a null context, an interrupted wait, a missing package, or a pack
     * whose load yields no list.
     */
    public ArrayList<IconKey> getIconPackItems(Context context, String iconPackName) {
        if (context == null) {
            return null;
        }
        synchronized (sCacheLock) {
            ArrayList<IconKey> cached = sIconPackItemsCache.get(iconPackName);
            if (cached != null) {
                Log.d(TAG, "getIconPackItems cache hit iconPack=" + iconPackName + " size=" + cached.size());
                return new ArrayList<>(cached);
            }
            // another thread is already parsing this icon pack, wait for its result
            while (sParsingInProgress.contains(iconPackName)) {
                try {
                    sCacheLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    // Restores the interrupt flag before giving up, so the caller can still see
                    // it.
                    return null;
                }
            }
            // Checked again because the other thread's parse may have failed and cached nothing,
            // in which case this thread parses the pack itself.
            ArrayList<IconKey> cached2 = sIconPackItemsCache.get(iconPackName);
            if (cached2 != null) {
                Log.d(TAG, "getIconPackItems cache hit after wait iconPack=" + iconPackName + " size=" + cached2.size());
                return new ArrayList<>(cached2);
            }
            // Marked while still holding the lock, so later callers wait instead of starting a
            // second parse; the parse itself runs outside the lock.
            sParsingInProgress.add(iconPackName);
        }
        try {
            PackageManager pm = context.getPackageManager();
            Resources res = pm.getResourcesForApplication(iconPackName);
            IconPackDrawables adapter = new IconPackDrawables(iconPackName, res);
            adapter.load();
            ArrayList<IconKey> list = adapter.getIconItems();
            if (list != null) {
                synchronized (sCacheLock) {
                    // At five entries the oldest inserted pack is dropped before adding, keeping
                    // the cache at most five packs.
                    if (sIconPackItemsCache.size() >= 5) {
                        Iterator<String> it = sIconPackItemsCache.keySet().iterator();
                        if (it.hasNext()) {
                            it.next();
                            it.remove();
                        }
                    }
                    sIconPackItemsCache.put(iconPackName, list);
                }
            }
            // A null list is not cached, so the next call parses the pack again.
            return list != null ? new ArrayList<>(list) : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success, on a null result and on any exception, so waiting threads are
            // always woken; without it they would block forever on this name.
            synchronized (sCacheLock) {
                sParsingInProgress.remove(iconPackName);
                sCacheLock.notifyAll();
            }
        }
    }

    /**
     * Parses the pack again on every call, with no cache; returns null for a null context or a
     * missing package.
     */
    public Map<String, IconKey> getIconPackKeyItemMap(Context context, String iconPackName) {
        if (context == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        try {
            Resources res = pm.getResourcesForApplication(iconPackName);
            IconPackDrawables mIconPackDrawables = new IconPackDrawables(iconPackName, res);
            mIconPackDrawables.load();
            return mIconPackDrawables.getIconItemMap();
        } catch (PackageManager.NameNotFoundException e) {
            UxLogger.INSTANCE.error(TAG, "Failed to get iconPack!", e);
            return null;
        }
    }

    /**
     * Calls a hidden list method by reflection; any failure, including a result that is not an
     * ArrayList, yields an empty list, and only a null context gives null.
     */
    public ArrayList<ApplicationInfo> getIconPackList(Context context) {
        List<ApplicationInfo> iconPackList;
        if (context == null) {
            return null;
        }
        List<ApplicationInfo> iconPackList2 = new ArrayList<>();
        try {
            OplusPackageManager pm = new OplusPackageManager(context);
            Class oplusPackageManagerClazz = Class.forName("android.content.pm.OplusPackageManager");
            Method method = oplusPackageManagerClazz.getDeclaredMethod("getIconPackList", new Class[0]);
            method.setAccessible(true);
            iconPackList = (ArrayList) method.invoke(pm, new Object[0]);
        } catch (Exception e) {
            Log.e("ThemeIconPackFragment", e.getMessage(), e);
            iconPackList = iconPackList2;
        }
        return (ArrayList) iconPackList;
    }

    /**
     * Reads back the name written by applyIconPack; returns an empty string if the cast or read
     * fails.
     */
    public String getIconPackName(Configuration configuration) {
        try {
            OplusBaseConfiguration obc = (OplusBaseConfiguration) ReportAlarmListener.cast(OplusBaseConfiguration.class, configuration);
            return obc.mOplusExtraConfiguration.mIconPackName;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return "";
        }
    }

    /**
     * Returns null unless u is true. Otherwise it builds the helper class from the context's
     * package manager and context and calls its loadItemIconWithoutEdit with true; any reflection
     * failure also gives null.
     */
    public Drawable getIconWithoutEdit(PackageItemInfo info, ApplicationInfo app, boolean u, Context context) {
        if (!u) {
            return null;
        }
        try {
            Class iconAdapterClassUtil = Class.forName("android.app.UxIconPackageManagerExt");
            Method method = iconAdapterClassUtil.getDeclaredMethod("loadItemIconWithoutEdit", PackageItemInfo.class, ApplicationInfo.class, Boolean.TYPE);
            method.setAccessible(true);
            Object invoke = method.invoke(iconAdapterClassUtil.getConstructor(PackageManager.class, Context.class).newInstance(context.getPackageManager(), context), info, app, true);
            return (Drawable) invoke;
        } catch (Exception e) {
            ErrorLogger.logError("getIconWithoutEdit occur error: ", TAG, e);
            return null;
        }
    }

    /**
     * Caches the ConstantState keyed by package name and icon resource. A hit returns a new
     * Drawable from that state, so callers never share one instance. A miss stores the state and
     * returns the loaded drawable; a null load caches nothing.
     */
    public Drawable getOriginalIcon(PackageManager packageManager, String packageName, int iconRes, ApplicationInfo appInfo) {
        Drawable drawable;
        Drawable.ConstantState drawableCons = UxIconCacheUtil.getOriginIconCache(packageName, iconRes);
        if (drawableCons == null) {
            Drawable drawable2 = packageManager.getDrawable(packageName, iconRes, appInfo);
            if (drawable2 == null) {
                return null;
            }
            UxIconCacheUtil.putOriginIconCache(packageName, iconRes, drawable2.getConstantState());
            drawable = drawable2;
        } else {
            drawable = drawableCons.newDrawable();
        }
        return drawable;
    }

    /**
     * The context's package manager resolves the activity and loads the pack; the app's own
     * package manager loads the original icon and adds the user badge. Returns null for bad
     * arguments, a missing activity or no app package manager. Otherwise it returns the badged
     * result, or the default theme icon when no drawable was found.
     */
    public Drawable loadDrawableFromIconPack(String iconPackName, IconConfig iconConfig, Context context, LauncherActivityInfo activityInfo) {
        if (TextUtils.isEmpty(iconPackName) || context == null || activityInfo == null || iconConfig == null) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageManager pm = getAppPackageManager(activityInfo);
        ApplicationInfo objAppinfo = activityInfo.getApplicationInfo();
        ActivityInfo returnAi = null;
        try {
            returnAi = packageManager.getActivityInfo(activityInfo.getComponentName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "get activity info error: " + e);
        }
        if (returnAi == null || pm == null) {
            return null;
        }
        Drawable drawable = null;
        try {
            String pkgName = returnAi.applicationInfo.packageName;
            checkIconPack(iconPackName, packageManager);
            // If the pack failed to load, mIconPackUtil is null and the exception is caught below,
            // so the default theme icon is used.
            drawable = this.mIconPackUtil.getIconDrawable(new ComponentInfo(returnAi).getComponentName());
            if (drawable != null) {
                drawable = UxIconLoaderHelper.handleIconFromPack(iconConfig, drawable, context);
            } else {
                // No exact entry for the activity: load the app's unthemed icon and let the pack
                // supply its fallback for it.
                Drawable iconResUninstalled = getInstance().getOriginalIcon(pm, pkgName, returnAi.getIconResource(), objAppinfo);
                drawable = this.mIconPackUtil.getIconDrawableOrDefault(new ComponentInfo(returnAi).getComponentName(), iconResUninstalled);
                // A different object back means the pack supplied an icon, which gets the pack
                // treatment.
                if (drawable != iconResUninstalled) {
                    drawable = UxIconLoaderHelper.handleIconFromPack(iconConfig, drawable, context);
                } else if (returnAi.getIconResource() != returnAi.applicationInfo.icon) {
                    if (DelayedDetachTask.isMatchedPackage(pkgName, context)) {
                        drawable = UxIconLoaderHelper.handleIconForDefaultRadius(iconConfig, iconResUninstalled, context, false);
                    } else {
                        drawable = UxIconLoaderHelper.handleIconForDefaultRadius(iconConfig, iconResUninstalled, context, true);
                    }
                }
            }
        } catch (Exception e2) {
            Log.e(TAG, e2.getMessage(), e2);
        }
        return drawable != null ? pm.getUserBadgedIcon(drawable, activityInfo.getUser()) : UxIconLoaderUtil.getInstance().getDefaultThemeIcon(iconConfig, context, activityInfo);
    }

    /**
     * Exact lookup with no fallback and no processing; returns null when the pack could not be
     * loaded.
     */
    public Drawable loadDrawableFromIconPack(String iconPackName, Context context, ComponentName componentName) {
        checkIconPack(iconPackName, context.getPackageManager());
        if (this.mIconPackUtil != null) {
            return this.mIconPackUtil.getIconDrawable(componentName);
        }
        return null;
    }
}
