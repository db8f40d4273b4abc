/*
 * Caches `PackageManager` and `LauncherApps` lookups in static maps: application info, activity
 * info, launcher activity lists, resources, user-badged labels and icons. Most methods use these
 * caches only while `setSupportCache(true)` is in effect and otherwise call straight through.
 * Per-user caches are `SparseArray`s keyed by user id, each holding a map keyed by package name or
 * label. Failed application and activity info lookups are remembered with shared empty sentinel
 * objects, which are turned back into null for callers. `invalidCache(packageName)` drops one
 * package's info and list entries, while `setSupportCache(false)` empties every cache.
 */
package com.oplus.util;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.appcompat.widget.PrefixAndBooleanLog;
import androidx.fragment.app.LineBuildersAndCentering;
import androidx.recyclerview.widget.BooleanDebugLog;

import com.android.common.debug.StatusBarBitmapLogRunnable;
import com.android.common.util.CommonLogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

public class PackageCacheUtils {
    private static final String TAG = "PackageCacheUtils";
    /**
     * Per user id, maps an original label to the badged label `PackageManager` produced for that
     * user.
     */
    private static SparseArray<Map<CharSequence, CharSequence>> sBadgedLabel =
            new SparseArray<Map<CharSequence, CharSequence>>();
    /**
     * Gates the cache hit, miss and invalidation debug logs; set through `setInternalLogOpen`.
     */
    private static boolean sInternalLogOpen = false;
    /**
     * False by default, so lookups go straight to `PackageManager` until `setSupportCache(true)`
     * is called. The exception is `getResourcesForApplication(ApplicationInfo)`, which caches
     * either way.
     */
    private static boolean sSupportCache = false;

    /**
     * Filled by `getResourcesForApplication(ApplicationInfo)` whether or not caching is on. It is
     * emptied only by `resetCache`, never by `invalidCache`.
     */
    private static Map<ApplicationInfo, Resources> sApplicationResource =
            new HashMap<>();
    private static SparseArray<Map<String, ApplicationInfo>> sApplicationInfo =
            new SparseArray<Map<String, ApplicationInfo>>();
    /**
     * Sentinel stored for a package whose lookup failed. It is compared by reference and never
     * returned to callers.
     */
    private static ApplicationInfo sEmptyAppInfo = new ApplicationInfo();

    // HashMap <ComponentName, ActivityInfo>
    private static HashMap<ComponentName, ActivityInfo> sActivityInfo =
            new HashMap<>();
    /**
     * Sentinel stored for a component whose lookup failed, handled the same way as
     * `sEmptyAppInfo`.
     */
    private static ActivityInfo sEmptyActivityInfo = new ActivityInfo();

    //SparseArray <UserId, Map <packageName, List<LauncherActivityInfo>>>
    private static SparseArray<Map<String, List<LauncherActivityInfo>>> sActivityList =
            new SparseArray<Map<String, List<LauncherActivityInfo>>>();

    /**
     * `ConcurrentHashMap`, so the icon caches are read and written without a synchronized block,
     * unlike the other caches.
     */
    private static Map<ApplicationInfo, Drawable> sAppInfoIcon =
            new ConcurrentHashMap<ApplicationInfo, Drawable>();
    private static Map<ActivityInfo, Drawable> sActivityInfoIcon =
            new ConcurrentHashMap<ActivityInfo, Drawable>();

    /**
     * Linear scan of the keys using `TextUtils.equals`, so a null `packageName` matches a null
     * key. Returns false for a null map.
     */
    private static <T> boolean findCache(String packageName, Map<String, T> map) {
        if (map == null) {
            return false;
        }
        Set<String> packageNames = map.keySet();
        for (String pn : packageNames) {
            if (TextUtils.equals(pn, packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the component is not found. The flags request metadata and match both
     * direct-boot-aware and direct-boot-unaware components.
     */
    private static ActivityInfo getActivityInfoInternal(ComponentName cn, PackageManager pm) {
        ActivityInfo ai = null;
        try {
            ai = pm.getActivityInfo(cn, PackageManager.GET_META_DATA
                    | PackageManager.MATCH_DIRECT_BOOT_AWARE
                    | PackageManager.MATCH_DIRECT_BOOT_UNAWARE);
            if (sInternalLogOpen) {
                Log.d(TAG, "cache miss getActivityInfo cn = " + cn);
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (sInternalLogOpen) {
                Log.e(TAG, "cache miss getActivityInfo error, " + e);
            }
        }
        return ai;
    }

    /**
       Thread reentrance safe
    */
    @Nullable
    public static ActivityInfo getActivityInfoWithMeta(ComponentName cn, PackageManager pm) {
        // With caching off, every call queries `PackageManager` and nothing is stored.
        if (!sSupportCache) {
            return getActivityInfoInternal(cn, pm);
        }

        // Lookup and insert both happen under the `sActivityInfo` lock, so a component is queried
        // at most once until it is invalidated. Concurrent callers wait while that query runs. A
        // missing component is stored as `sEmptyActivityInfo`, so repeated misses do not reach
        // `PackageManager` again.
        ActivityInfo ai = null;
        synchronized (sActivityInfo) {
            ai = sActivityInfo.get(cn);
            if (ai == null) {
                ai = getActivityInfoInternal(cn, pm);
                if (ai == null) {
                    sActivityInfo.put(cn, sEmptyActivityInfo);
                } else {
                    sActivityInfo.put(cn, ai);
                }
            } else if (sInternalLogOpen) {
                Log.d(TAG, "cache hit getActivityInfo cn = " + cn + "; ai = " + ai);
            }
            // A sentinel read back from the map means an earlier lookup failed; it is reported as
            // null again.
            if (ai == sEmptyActivityInfo) {
                ai = null;
            }
        }
        return ai;
    }

    /**
       Thread reentrance safe
    */
    @Nullable
    public static ApplicationInfo getApplicationInfo(String packageName, UserHandle user, PackageManager pm) {

        // If the lookup fails with NameNotFoundException while caching is off, null is returned
        // and nothing is cached.
        if (!sSupportCache) {
            try {
                return pm.getApplicationInfoAsUser(packageName, 0, user);
            } catch (PackageManager.NameNotFoundException e) {
                if (sInternalLogOpen) {
                    Log.e(TAG, "getApplicationInfoAsUser error " + e);
                }
                return null;
            }
        }

        ApplicationInfo ai = null;
        // The per-user map is created on first use of a user id. Example: the first call for
        // package p under user 0 creates map 0, misses, queries `PackageManager` and stores either
        // the result or `sEmptyAppInfo`. A second call returns the stored object without querying.
        synchronized (sApplicationInfo) {
            Map<String, ApplicationInfo> appInfos = sApplicationInfo.get(user.getIdentifier());
            if (appInfos == null) {
                appInfos = new HashMap<String, ApplicationInfo>();
                sApplicationInfo.put(user.getIdentifier(), appInfos);
            }
            ai = appInfos.get(packageName);
            if (ai == null) {
                try {
                    ai = pm.getApplicationInfoAsUser(packageName, 0, user);
                    if (sInternalLogOpen) {
                        Log.d(TAG, "cache miss getApplicationInfoAsUser pkg = " + packageName + "; user = " + user);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    if (sInternalLogOpen) {
                        Log.e(TAG, "cache miss getApplicationInfoAsUser error " + e);
                    }
                }
                if (ai == null) {
                    appInfos.put(packageName, sEmptyAppInfo);
                } else {
                    appInfos.put(packageName, ai);
                }
            } else if (sInternalLogOpen){
                Log.d(TAG, "cache hit getApplicationInfoAsUser pkg = " + packageName + "; ai = " + ai);
            }
            // Turns a cached sentinel back into null so callers never see the shared empty object.
            if (ai == sEmptyAppInfo) {
                ai = null;
            }
        }
        return ai;
    }

    /**
       Thread reentrance safe
    */
    public static List<LauncherActivityInfo> getLauncherAppsActivityList(String packageName, UserHandle user,
            LauncherApps launcherApps) {
        // Caching off means a fresh `LauncherApps` query on every call.
        if (!sSupportCache) {
            return getLauncherAppsInternal(packageName, user, launcherApps);
        }

        List<LauncherActivityInfo> ais = null;
        int userId = user.getIdentifier();
        // There is no sentinel here; the list from `getLauncherAppsInternal` is stored as it is.
        // An empty list from a failed lookup is therefore served until invalidation, while a null
        // list is stored as null and fetched again on the next call.
        synchronized (sActivityList) {
            Map<String, List<LauncherActivityInfo>> pks = sActivityList.get(userId);
            if (pks == null) {
                pks = new HashMap<String, List<LauncherActivityInfo>>();
                sActivityList.put(userId, pks);
            }
            ais = pks.get(packageName);
            if (ais == null) {
                ais = getLauncherAppsInternal(packageName, user, launcherApps);
                pks.put(packageName, ais);
            } else if (sInternalLogOpen) {
                Log.d(TAG, "cache hit getActivityList packageName = " + packageName + "; user = " + user);
            }
        }
        return ais;
    }

    /**
     * An exception is logged and turned into the immutable `Collections.emptyList()`, so callers
     * must not modify a list from this path.
     */
    private static List<LauncherActivityInfo> getLauncherAppsInternal(String packageName, UserHandle user,
            LauncherApps launcherApps) {
        try {
            List<LauncherActivityInfo> ais = launcherApps.getActivityList(packageName, user);
            if (sInternalLogOpen) {
                Log.d(TAG, "cache miss getActivityList packageName = " + packageName + "; user = " + user);
            }
            return ais;
        } catch (Exception e) {
            if (sInternalLogOpen) {
                CommonLogUtils.logError("cache miss getActivityList error ", TAG, e);
            }
            StatusBarBitmapLogRunnable.logError(e, new StringBuilder("getActivityList, e: "), "LauncherAppsCompatVL");
            return Collections.emptyList();
        }
    }

    /**
       Thread reentrance safe
    */
    @Nullable
    public static Resources getResourcesForApplication(String packageName, PackageManager pm) throws PackageManager.NameNotFoundException {
        if (!sSupportCache) {
            return pm.getResourcesForApplication(packageName);
        }
        // On the cached path, the package is resolved for the calling process's user through
        // `getApplicationInfo`. A missing package then yields null rather than
        // `NameNotFoundException`, because the overload below returns null for a null info.
        UserHandle myUser = android.os.Process.myUserHandle();
        ApplicationInfo ai = getApplicationInfo(packageName, myUser, pm);
        return getResourcesForApplication(ai, pm);
    }

    public static CharSequence getUserBadgedLabel(UserHandle user, CharSequence label, PackageManager pm) {
        if (!sSupportCache) {
            return pm.getUserBadgedLabel(label, user);
        }
        CharSequence cs = null;
        // Cached per user and per label. If `PackageManager` returns null, that null is stored and
        // so is recomputed on every call.
        synchronized (sBadgedLabel) {
            int identifier = user.getIdentifier();
            Map<CharSequence, CharSequence> badgedLabel = sBadgedLabel.get(identifier);
            if (badgedLabel == null) {
                badgedLabel = new HashMap<CharSequence, CharSequence>();
                sBadgedLabel.put(identifier, badgedLabel);
            }

            cs = badgedLabel.get(label);
            if (cs == null) {
                cs = pm.getUserBadgedLabel(label, user);
                if (sInternalLogOpen) {
                    Log.d(TAG, "cache miss getUserBadgedLabel " + label + "; user = " + user);
                }
                badgedLabel.put(label, cs);
            } else if (sInternalLogOpen) {
                Log.d(TAG, "cache hit getUserBadgedLabel " + label + "; label = " + cs);
            }
        }
        return cs;
    }

    private static void invalidActivityInfo(String packageName) {
        synchronized (sActivityInfo) {
            // Matching keys are collected first and removed afterwards, because removing from a
            // `HashMap` while iterating its `keySet` throws `ConcurrentModificationException`.
            ArrayList<ComponentName> componentNames = new ArrayList<>();
            Set<ComponentName> cs = sActivityInfo.keySet();
            for (ComponentName cn : cs) {
                if (cn != null) {
                    if (TextUtils.equals(cn.getPackageName(), packageName)) {
                        componentNames.add(cn);
                    }
                }
            }

            for (ComponentName cn : componentNames) {
                sActivityInfo.remove(cn);
                if (sInternalLogOpen) {
                    Log.d(TAG, "invalidActivityInfo remove cn = " + cn);
                }
            }
        }
    }

    private static void invalidActivityList(String packageName) {
        synchronized (sActivityList) {
            // Invalidation carries no user, so the package is removed from every user's map.
            for (int index = 0; index < sActivityList.size(); index++) {
                Map<String, List<LauncherActivityInfo>> infos = sActivityList.valueAt(index);
                if (findCache(packageName, infos)) {
                    infos.remove(packageName);
                    if (sInternalLogOpen) {
                        Log.d(TAG, "invalidActivityList remove packageName = " + packageName);
                    }
                }
            }
        }
    }

    private static void invalidApplicationInfo(String packageName) {
        synchronized (sApplicationInfo) {
            // Same all-users removal as `invalidActivityList`, applied to the application info
            // maps, including any sentinel stored for the package.
            for (int index = 0; index < sApplicationInfo.size(); index++) {
                Map<String, ApplicationInfo> infos = sApplicationInfo.valueAt(index);
                if (findCache(packageName, infos)) {
                    infos.remove(packageName);
                    if (sInternalLogOpen) {
                        Log.d(TAG, "invalidApplicationInfo remove packageName = " + packageName);
                    }
                }
            }
        }
    }

    public static void invalidCache(String packageName) {
        if (sInternalLogOpen) {
            BooleanDebugLog.log(TAG, LineBuildersAndCentering.lineWithValue("invalidCache packageName = ",
                packageName, "; sSupportCache = "), sSupportCache);
        }
        // Only the application info, activity info and activity list caches are invalidated, and
        // only while caching is on. Badged labels and resources keep their entries for the
        // package.
        if (sSupportCache) {
            invalidApplicationInfo(packageName);
            invalidActivityInfo(packageName);
            invalidActivityList(packageName);
        }
        // don't clear loadicon cache
    }

    public static void setInternalLogOpen(boolean open) {
        sInternalLogOpen = open;
    }

    /**
     * Icons are cached by `ApplicationInfo` key; when caching is off the icon is loaded on every
     * call.
     */
    public static Drawable loadIcon(ApplicationInfo info, PackageManager pm) {
        if (!sSupportCache) {
            return info.loadIcon(pm);
        }

        // Because `getApplicationInfo` returns the same cached `ApplicationInfo` instance on
        // repeated calls, passing that instance here finds the icon stored for it.
        Drawable ret = sAppInfoIcon.get(info);
        if (ret == null) {
            ret = info.loadIcon(pm);
            if (sInternalLogOpen) {
                Log.d(TAG, "cache missed loadIcon application info = " + info + ",sAppInfoIcon.size="
                        + sAppInfoIcon.size() + ", ret=" + ret);
            }
            sAppInfoIcon.put(info, ret);
        } else if (sInternalLogOpen){
            Log.d(TAG, "cache hit loadIcon application info = " + info);
        }
        return ret;
    }

    /**
     * Same scheme as the `ApplicationInfo` overload, keyed by `ActivityInfo` in its own map.
     */
    public static Drawable loadIcon(ActivityInfo info, PackageManager pm) {
        if (!sSupportCache) {
            return info.loadIcon(pm);
        }
        Drawable ret = sActivityInfoIcon.get(info);
        if(ret == null) {
            ret = info.loadIcon(pm);
            if (sInternalLogOpen) {
                Log.d(TAG, "cache miss loadIcon activity info = " + info);
            }
            sActivityInfoIcon.put(info, ret);
        } else if (sInternalLogOpen) {
            Log.d(TAG, "cache hit loadIcon activity info = " + info);
        }
        return ret;
    }
    
    /**
     * Each synchronized cache is cleared under the same lock its lookups take, so a clear never
     * interleaves with a lookup on that cache. The concurrent icon maps are cleared without a
     * lock.
     */
    private static void resetCache() {
        synchronized (sBadgedLabel) {
            sBadgedLabel.clear();
        }
        synchronized (sApplicationResource) {
            sApplicationResource.clear();
        }
        synchronized (sApplicationInfo) {
            sApplicationInfo.clear();
        }
        synchronized (sActivityInfo) {
            sActivityInfo.clear();
        }
        synchronized (sActivityList) {
            sActivityList.clear();
        }
        
        sAppInfoIcon.clear();
        sActivityInfoIcon.clear();
    }

    /**
     * Turning caching off empties every cache. Turning it on starts from what the caches hold,
     * which can include resources cached through the `ApplicationInfo` overload while caching was
     * off.
     */
    public static void setSupportCache(boolean supportCache) {
        PrefixAndBooleanLog.logBoolean("setSupportCache ", "PackageCacheUtils", supportCache);
        sSupportCache = supportCache;
        if (!supportCache) {
            resetCache();
        }
    }

    /**
       Thread reentrance safe
    */
    @Nullable
    public static Resources getResourcesForApplication(@Nullable ApplicationInfo info, PackageManager pm) throws PackageManager.NameNotFoundException {
        // Caches regardless of `sSupportCache`, and a null info returns null.
        // `NameNotFoundException` from `PackageManager` propagates before the put, so nothing is
        // stored for a failed lookup.
        if (info != null) {
            synchronized (sApplicationResource) {
                Resources res = sApplicationResource.get(info);
                if (res == null) {
                    if (sInternalLogOpen) {
                        Log.d(TAG, "cache miss getResourcesForApplication " + info);
                    }
                    res = pm.getResourcesForApplication(info);
                    sApplicationResource.put(info, res);
                } else if (sInternalLogOpen) {
                    Log.d(TAG, "cache hit getResourcesForApplication " + info + "; res = " + res);
                }
                return res;
            }
        }
        return null;
    }
}
