/*
 * Keeps a per-package, per-user cache of badge options read from the badge content provider, and
 * turns changes in that provider into badge updates for launcher cards. A content observer on the
 * badge URI does one of two things: it either drops one cached entry and queues a pending change
 * for that package, or it clears the whole cache. Queued changes are merged on the utils handler
 * thread and processed together once pushes stop for a short while. Options of 0 clear the dot
 * locally; other options go to a provider query. getBadgeOption reads through the cache and
 * reloads everything from the provider on a miss, until a full load has succeeded. A separate list
 * of installed packages is kept beside it for callers.
 */
package com.android.launcher.badge;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.UserHandle;

import com.android.common.LauncherApplication;
import com.android.common.util.CallerLogUtils;
import com.android.common.util.DebugLogHelper;
import com.android.common.util.PackageUtils;
import com.android.launcher.AnimationRecordFormatter;
import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher3.Launcher;
import com.android.launcher3.card.LauncherCardBadgeManager;
import com.android.launcher3.dot.DotUtils;
import com.android.launcher3.dot.OplusDotInfo;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.notification.NotificationListener;
import com.android.launcher3.util.PackageUserKey;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.ContentResolverExtKt;
import com.oplus.basecommon.util.IOUtils;
import com.android.common.util.UserUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationBadgeManager {

    private static final String TAG = "NotificationBadgeManager";

    private static final String UID = "uid";

    private static final String PKG = "pkg";

    /**
     * Only the presence of this character is checked: URIs that carry it are parsed as a
     * single-package change, and any other URI counts as a change to all options.
     */
    private static final String URI_PREFIX = "?"; // used for parsing the changed uri

    /**
     * Guards mCacheForBadge together with mAllBadgeOptionLoaded, and guards mLastFullRefreshTime,
     * so that clearing or refilling the cache and flipping the flag are seen as one step.
     */
    private static final Object LOCK = new Object();

    private static final String TYPE = "type";

    private static final Uri URI_BADGE = Uri.parse("content://com.oplus.notification_center2/badge");

    private static final Uri URI_ALL_APP = Uri.parse("content://com.oplus.notification_center2/supportNumberBadge");

    /**
     * Passed only as the initial capacity of the map; nothing in this class evicts entries once
     * the cache grows past it.
     */
    private static final int MAX_CACHE_SIZE = 300;

    /**
     * Minimum gap in milliseconds between two full notification refreshes; see
     * refreshBadgesAfterUserUnlocked.
     */
    private static final int SKIP_TIME_DURATION = 500;

    /**
     * Badge option per package and user; 0 is also returned for any key missing once a full load
     * has completed.
     */
    private final ConcurrentHashMap<PackageUserKey, Integer> mCacheForBadge = new ConcurrentHashMap<>(MAX_CACHE_SIZE);

    private Context mContext;

    private static volatile NotificationBadgeManager sInstance = null;

    /**
     * True only after getAllBadgeOption has filled the cache from a non-empty cursor; until then a
     * cache miss in getBadgeOption triggers another full provider query.
     */
    private volatile boolean mAllBadgeOptionLoaded = false;

    /**
     * Wall-clock time of the last full refresh that was not skipped; 0 means none yet, so the
     * first refresh always passes the throttle.
     */
    private volatile long mLastFullRefreshTime = 0L;

    /**
     * Copy-on-write list, so readers can iterate over the returned list while
     * updateAllInstalledPackages changes it.
     */
    private final List<String> mAllPackagesInstalled = new CopyOnWriteArrayList<>();

    /**
     * Pending badge changes: key -> uid
     * The key is the package name and the uid joined by "_".
     */
    private final ConcurrentHashMap<String, Integer> mPendingBadgeChanges = new ConcurrentHashMap<>();

    /**
     * Cache for card badge changes
     */
    private final ConcurrentHashMap<PackageUserKey, OplusDotInfo> mCardBadgeChanges = new ConcurrentHashMap<>();

    /**
     * Batch delay time (milliseconds): wait for batch processing after receiving pushes
     */
    private static final long BATCH_NOTIFY_DELAY = 200;

    private static final String BADGE_TYPE_GLOBAL_SETTINGS = "badge_type_global";

    /**
     * Asynchronous thread for batch processing
     */
    private final Handler mUtilsHandler = OplusExecutors.INSTANCE.getUTILS_EXECUTOR().getHandler();

    /**
     * Batch processing task
     */
    private final Runnable mBatchNotifyRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on mUtilsHandler once no new pending change has arrived for BATCH_NOTIFY_DELAY
            // milliseconds.
            notifyBadgeChangeBatch();
        }
    };

    private final ContentObserver mBadgeOptionObserver = new ContentObserver(mUtilsHandler) {
        @Override
        public void onChange(boolean selfChange) {
            LogUtils.i(TAG, "Badge Option Settings change all! ");
            synchronized (LOCK) {
                mCacheForBadge.clear();
                mAllBadgeOptionLoaded = false;
            }
            Launcher controller =
                    Launcher.ACTIVITY_TRACKER.getCreatedActivity();
            // A full notification refresh is requested only while the launcher activity exists and
            // is resumed; otherwise the stale cache is just left empty until the next lookup.
            if (controller != null && controller.isResumed()) {
                NotificationListener instance = NotificationListener.getInstanceIfConnected();
                if (instance != null) {
                    LogUtils.d(TAG, "refresh all when launcher at front");
                    instance.onNotificationFullRefresh();
                }
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri == null) {
                LogUtils.d(TAG, "onChange, uri == null, return");
                return;
            }
            try {
                if (uri.toString().contains(URI_PREFIX)) {
                    String uriString = uri.toString();
                    // skip the parameter name and the following '='
                    String pkg = uriString.substring(uriString.indexOf(PKG) + PKG.length() + 1, uriString.indexOf("&"));
                    // Takes everything after the last "uid="; for the example above this yields
                    // "10123", which removeSingleInCache then parses as an int.
                    String uid = uriString.substring(uriString.lastIndexOf(UID) + UID.length() + 1);
                    if (pkg.isEmpty() || uid.isEmpty()) {
                        return;
                    }
                    removeSingleInCache(pkg, uid);
                } else {
                    super.onChange(selfChange, uri);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "error when parser!");
            }
        }

    };

    /**
     * Holds the application context rather than an activity, because the singleton outlives any
     * one activity.
     */
    private NotificationBadgeManager() {
        if (mContext == null) {
            mContext = LauncherApplication.getAppContext().getApplicationContext();
        }
    }

    /**
     * Add pending badge changes
     */
    private void addPendingBadgeChange(String pkg, int uid) {
        String key = AnimationRecordFormatter.join(uid, pkg, "_");
        // Putting the same package and uid again only overwrites the entry, so repeated pushes for
        // one app collapse into a single batch item.
        mPendingBadgeChanges.put(key, uid);

        // Asynchronously delayed batch processing on the utils thread
        mUtilsHandler.removeCallbacks(mBatchNotifyRunnable);
        // Removing and reposting restarts the 200 ms wait on each push. For example, pushes at 0
        // ms and 150 ms produce one batch run at about 350 ms.
        mUtilsHandler.postDelayed(mBatchNotifyRunnable, BATCH_NOTIFY_DELAY);
    }

    /**
     * 针对支持角标但当前缓存未命中的项，补充默认角标选项缓存，
     * 防止多余的Provider查询
     */
    private void fillDefaultBadgeCacheForSupportList(CopyOnWriteArrayList<String> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        Set<String> cachedPkgNames = new HashSet<>();
        // The cached names are snapshotted under the lock, and the PackageManager lookups below
        // run outside it so that they do not block cache readers.
        synchronized (LOCK) {
            // 当前已缓存的包名（用于筛选白名单未缓存的应用）
            for (PackageUserKey pk : mCacheForBadge.keySet()) {
                cachedPkgNames.add(pk.mPackageName);
            }
        }

        Map<DotUtils.PackageUserUidKey, Integer> packageUserUidData =
                new HashMap<>();
        // 遍历数据库中存在的包名，筛选白名单中未存在的包名
        for (String pkg : list) {
            if (pkg == null || pkg.isEmpty()) {
                continue;
            }
            if (!cachedPkgNames.contains(pkg)) {
                // 获取该包名应用信息并生成缓存Key
                try {
                    // Throws for packages that are not installed; the catch skips them, so no
                    // default entry is made for unknown apps.
                    int targetUid = mContext.getPackageManager().getApplicationInfo(pkg, 0).uid;
                    if (targetUid <= 0) {
                        continue;
                    }
                    UserHandle userHandle =
                            android.os.UserHandle.getUserHandleForUid(targetUid);
                    DotUtils.PackageUserUidKey packageUserUidKey = new DotUtils.PackageUserUidKey(
                            pkg, userHandle, targetUid);
                    packageUserUidData.put(packageUserUidKey, 0);
                } catch (Exception e) {
                    LogUtils.d(TAG,
                            "fillDefaultBadgeCacheForSupportList: skip " + pkg);
                }
            }
        }
        // 将白名单中数据库无数据的应用默认角标选项（0）存入缓存，后续getBadgeOption直接读取
        synchronized (LOCK) {
            // Only packages that were not cached are added, so this never overwrites an option
            // that was loaded from the provider.
            mCacheForBadge.putAll(packageUserUidData);
        }
    }

    /**
     * Double-checked locking; this works because sInstance is volatile, which makes a fully
     * constructed instance visible to threads that skip the synchronized block.
     */
    public static NotificationBadgeManager getInstance() {
        if (sInstance == null) {
            synchronized (NotificationBadgeManager.class) {
                if (sInstance == null) {
                    sInstance = new NotificationBadgeManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * check if user is unlocked for badge query
     *
     * @return true if user is unlocked, false otherwise
     */
    private boolean isUserUnlockedForBadgeQuery() {
        // Checked before any provider query, because the badge provider cannot be queried while
        // the user is still locked.
        return UserUtils.isUserUnlocked(mContext);
    }

    /**
     * refresh badge data by notifying badge info changed
     *
     * @param packageUserKey packageName:userHandle
     */
    private void postBadgeInfoChanged(PackageUserKey packageUserKey) {
        BadgeDataProviderCompat.getInstance(mContext).postOnBadgeInfoChanged(packageUserKey);
    }

    private void postBatchBadgeInfoChanged(PackageUserKey packageUserKey) {
        BadgeDataProviderCompat.getInstance(mContext).postOnBadgeInfoChanged(packageUserKey);
    }

    /**
     * 过时方法 推荐优先使用notifyBadgeChangeBatch
     */
    @Deprecated
    private void notifyBadgeChange(String pkg, int uid) {
        UserHandle userHandle = UserHandle.getUserHandleForUid(uid);
        DotUtils.PackageUserUidKey key = new DotUtils.PackageUserUidKey(pkg, userHandle, uid);
        ArrayList<PackageUserKey> list = new ArrayList<>();
        list.add(key);
        OplusDotInfo dotInfo = null;
        // Option 0 means no provider query is made: the dot info is built with zero values, and
        // the launcher's stored badge for this package may be removed.
        if (getBadgeOption(key) == 0) {
            dotInfo = new OplusDotInfo(0, 0,
                    DotUtils.isPkgOutsideWhiteList(pkg));
            Launcher controller =
                    Launcher.ACTIVITY_TRACKER.getCreatedActivity();

            // The stored badge is removed only when the package is not in the download list and
            // the launcher is resumed. The UI update is posted 267 ms later on the UI helper
            // thread.
            if (DownloadAppsManager.getInstance(mContext).getDownloadInfoByPkgName(pkg)
                    == null && controller != null && controller.isResumed()) {
                PackageUserKey packageUserKey =
                        new PackageUserKey(pkg, userHandle);
                BadgeDataProviderCompat.removeSingleItemInBadgeInfos(packageUserKey);
                OplusExecutors.getUI_HELPER_EXECUTOR().getHandler().postDelayed(
                        () -> postBadgeInfoChanged(packageUserKey),
                        267L);
            }

        } else {
            ConcurrentHashMap<PackageUserKey, OplusDotInfo> result =
                    BadgeDataProviderCompat.getInstance(mContext).getBadgeInfo(list, false);
            if (result != null) {
                dotInfo = result.get(key);
            }
        }

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "notifyBadgeChange" + " pkg:" + pkg + " uid:" + uid + "pkg:" + pkg + " userHandle:" + userHandle
                    + " dotInfo:" + dotInfo);
        }

        LauncherCardBadgeManager.INSTANCE.notifyBadgeChange(key, dotInfo);
    }

    /**
     * Batch processing of pending badge changes
     * Search messages uniformly after receiving the pkg uid set update message
     */
    private void notifyBadgeChangeBatch() {
        if (mPendingBadgeChanges.isEmpty()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "notifyBadgeChangeBatch: no pending changes");
            }
            return;
        }

        long startTime = System.currentTimeMillis();

        // Copy pending changes and clear
        ConcurrentHashMap<String, Integer> pendingChanges = new ConcurrentHashMap<>(mPendingBadgeChanges);
        mPendingBadgeChanges.clear();

        // 分类处理：走Provider查询 vs 直接清除角标
        ArrayList<PackageUserKey> whiteListPackages = new ArrayList<>();
        ArrayList<PackageUserKey> nonWhiteListPackages = new ArrayList<>();

        // 获取分类包名集合
        for (Map.Entry<String, Integer> entry : pendingChanges.entrySet()) {
            String key = entry.getKey();
            int uid = entry.getValue();
            // The package is the text before the last "_", so a package name that itself contains
            // "_" is still recovered intact. The uid comes from the map value.
            String pkg = key.substring(0, key.lastIndexOf("_"));

            // 构造PackageUserKey
            UserHandle userHandle = UserHandle.getUserHandleForUid(uid);
            DotUtils.PackageUserUidKey packageUserKey = new DotUtils.PackageUserUidKey(pkg, userHandle, uid);

            // This may trigger a full, blocking provider load on this thread if the cache has not
            // yet been loaded.
            boolean needQueryProvider = getBadgeOption(packageUserKey) != 0;
            // 角标选项非0的需要查询Provider，为0的直接清除角标
            if (needQueryProvider) {
                whiteListPackages.add(packageUserKey);
            } else {
                nonWhiteListPackages.add(packageUserKey);
            }
        }

        // 批量查询角标数据
        ConcurrentHashMap<PackageUserKey, OplusDotInfo> batchResult = null;
        if (!whiteListPackages.isEmpty()) {
            // A single provider query covers all non-zero keys; with no such keys, batchResult
            // stays null and only zero entries are sent.
            batchResult = BadgeDataProviderCompat.getInstance(mContext).getBadgeInfo(whiteListPackages, false);
        }

        Launcher launcher =
                Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        mCardBadgeChanges.clear();
        for (PackageUserKey key: nonWhiteListPackages) {
            OplusDotInfo dotInfo = new OplusDotInfo(0, 0, DotUtils.isPkgOutsideWhiteList(key.mPackageName));
            // Same rule as notifyBadgeChange: the stored badge is removed and a delayed refresh
            // posted only for packages that are not downloading while the launcher is resumed. The
            // card still receives the zero dot in every case.
            if (DownloadAppsManager.getInstance(mContext).getDownloadInfoByPkgName(key.mPackageName) == null
                    && launcher != null && launcher.isResumed()) {
                BadgeDataProviderCompat.removeSingleItemInBadgeInfos(key);
                OplusExecutors.getUI_HELPER_EXECUTOR().getHandler().postDelayed(
                        () -> postBatchBadgeInfoChanged(key),
                        267L);
            }
            mCardBadgeChanges.put(key, dotInfo);
        }

        // 处理批量查询结果
        if (batchResult != null && !batchResult.isEmpty()) {
            for (Map.Entry<PackageUserKey, OplusDotInfo> entry : batchResult.entrySet()) {
                PackageUserKey packageUserKey = entry.getKey();
                OplusDotInfo dotInfo = entry.getValue();

                // 记录角标变更
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "notifyBadgeChangeBatch" + " pkg:" + packageUserKey.mPackageName + " userHandle:" + packageUserKey.mUser + " dotInfo:" + dotInfo);
                }
                // Entries from the provider replace any entry with the same key that was put in
                // the zero loop above.
                mCardBadgeChanges.put(packageUserKey, dotInfo);
            }
        }

        LauncherCardBadgeManager.INSTANCE.notifyBadgeChangeBatch(mCardBadgeChanges);

        long cost = System.currentTimeMillis() - startTime;
        CallerLogUtils.log("ms", TAG, new StringBuilder("notifyBadgeChangeBatch: processed ").append(pendingChanges.size())
                .append(" badge changes, cost ").append(cost));
    }

    /**
     * remove package cache from service
     *
     * @param pkg package name from provider uri
     * @param uidStr uid from provider uri
     */
    private void removeSingleInCache(String pkg, String uidStr) {
        // Throws NumberFormatException for a non-numeric uid; the observer's catch handles it
        // before any cache change is made.
        int uid = Integer.parseInt(uidStr);
        UserHandle userHandle = UserHandle.getUserHandleForUid(uid);
        PackageUserKey packageUserKey = new PackageUserKey(pkg, userHandle);
        synchronized (LOCK) {
            Integer remove = mCacheForBadge.remove(packageUserKey);
            // The flag is cleared even if no entry was removed, so the next miss for any key
            // forces a full reload.
            mAllBadgeOptionLoaded = false;
        }

        // Queues the package for the batched notification; the updated option itself is fetched
        // again when the batch calls getBadgeOption.
        addPendingBadgeChange(pkg, uid);
    }

    public void dumpBadgeOption(String prefix, PrintWriter writer) {
        if (writer == null) {
            return;
        }
        // Each cached entry is printed as the prefix, four spaces, the key, "--", and the option.
        // The whole dump is taken under LOCK so that it cannot interleave with a reload.
        DebugLogHelper.dumpHeader(prefix, "BadgeOption: ", writer);
        synchronized (LOCK) {
            for (Map.Entry<PackageUserKey, Integer> entry : mCacheForBadge.entrySet()) {
                PackageUserKey key = entry.getKey();
                int badgeOptions = entry.getValue();
                writer.println(prefix + "    " + key + "--" + badgeOptions);
            }
        }
    }

    /**
     * 从Provider查询全部角标选项并刷新缓存，补充白名单上但DB没有数据的应用
     */
    public void getAllBadgeOption(boolean needLoadIcons) {
        // 用户未解锁时直接返回，避免查询抛出异常
        if (!isUserUnlockedForBadgeQuery()) {
            LogUtils.e(TAG, "getAllBadgeOption: user locked return");
            return;
        }
        Cursor cursor = null;
        ContentProviderClient client = null;
        try {
            // An unstable client is used, so a crash of the provider process surfaces as an
            // exception caught below and does not kill the launcher.
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(URI_BADGE);
            if (client != null) {
                cursor = client.query(URI_BADGE, null, null, null, null);
                if (null != cursor && cursor.getCount() != 0) {
                    // 列名非法检查：避免 getColumnIndex 为 -1
                    int pkgIdx = cursor.getColumnIndex(PKG);
                    int uidIdx = cursor.getColumnIndex(UID);
                    int typeIdx = cursor.getColumnIndex(TYPE);
                    // A missing column stops the load before the cache is cleared, so the old
                    // entries and the loaded flag are left as they were.
                    if (pkgIdx < 0 || uidIdx < 0 || typeIdx < 0) {
                        LogUtils.e(TAG, "getAllBadgeOption: missing columns pkg=" + pkgIdx + " uid=" + uidIdx + " type=" + typeIdx);
                        return;
                    }
                    synchronized (LOCK) {
                        // The cache is cleared and refilled within one lock hold, so
                        // getBadgeOption never sees a half-built cache.
                        mCacheForBadge.clear();
                        while (cursor.moveToNext()) {
                            String pkg = cursor.getString(pkgIdx);
                            if (pkg == null || pkg.isEmpty()) {
                                continue;
                            }
                            int uid = cursor.getInt(uidIdx);
                            int badgeType = cursor.getInt(typeIdx);
                            // Rows with a negative type are not cached, so lookups for them fall
                            // back to the loaded-cache default of 0.
                            if (badgeType < 0) {
                                continue;
                            }
                            UserHandle userHandle = UserHandle.getUserHandleForUid(uid);
                            DotUtils.PackageUserUidKey packageUserKey = new DotUtils.PackageUserUidKey(pkg, userHandle, uid);
                            mCacheForBadge.put(packageUserKey, badgeType);
                        }
                        // The flag is set only on this path; an empty cursor, a missing provider
                        // or an exception leaves it false, so later misses query again.
                        mAllBadgeOptionLoaded = true;
                    }
                    // 填充默认缓存
                    fillDefaultBadgeCacheForSupportList(DotUtils.getNumberBadgeSupportPackageList());
                    // 用户解锁后 全量角标回调 这样可以保证角标恢复后及时刷新
                    refreshBadgesAfterUserUnlocked(needLoadIcons);
                    // Entries for support-list packages are added outside LOCK, by the fill step
                    // above. The size logged here includes them.
                    LogUtils.toFile(TAG, "getAllBadgeOption from URI:cached size:" + mCacheForBadge.size() + ",mCacheForBadge:" + mCacheForBadge, true);
                } else {
                    LogUtils.e(TAG, "getAllBadgeOption: cursor is null or count is 0");
                }
            } else {
                LogUtils.e(TAG, "getAllBadgeOption: fail to get content provider");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getAllBadgeOption: e = " + e);
        } finally {
            IOUtils.closeSilently(cursor);
            if (client != null) {
                client.close();
            }
        }
    }

    public List<String> getAllInstalledPackages() {
        // Returns the live list, not a copy, so callers see later adds and removes.
        synchronized (mAllPackagesInstalled) {
            return mAllPackagesInstalled;
        }
    }

    public int getBadgeOption(PackageUserKey packageUserKey) {
        // A null key is treated as option 0, the same as a package with no stored option.
        if (packageUserKey == null) {
            return 0;
        }
        Integer options;
        synchronized (LOCK) {
            options = mCacheForBadge.get(packageUserKey);
            if (options != null) {
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(TAG, "mCacheForBadge-- hit and packageUserKey is: " + packageUserKey + ", value is :" + options);
                }
                return options;
            }

            // After a full load, a miss means the provider has no row for this key, so 0 is
            // returned without another query.
            if (mAllBadgeOptionLoaded) {
                return 0;
            }
        }
        // Called outside LOCK so that the provider query does not block other cache readers.
        // needLoadIcons is false, so a lookup never triggers a full notification refresh.
        getAllBadgeOption(false);
        synchronized (LOCK) {
            options = mCacheForBadge.get(packageUserKey);
            return options != null ? options : 0;
        }
    }

    /**
     * Queries the provider's supported-number-badge URI and returns each non-null package name in
     * cursor order. On any failure it returns what was read so far, which may be an empty list.
     */
    public List<String> getList() {
        ArrayList<String> list = new ArrayList<>();

        ContentProviderClient client = null;
        Cursor cursor = null;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            client = resolver.acquireUnstableContentProviderClient(URI_ALL_APP);
            if (client != null) {
                cursor = client.query(URI_ALL_APP, null, null, null, null);
                if (cursor != null) {
                    // moveToFirst with do-while reads every row starting at the first, and returns
                    // nothing for an empty cursor.
                    if (cursor.moveToFirst()) {
                        do {
                            String pkg =
                                    cursor.getString(cursor.getColumnIndex(PKG));
                            if (pkg != null) {
                                list.add(pkg);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } else {
                LogUtils.e(TAG, "fail to get content provider");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getList-e:" + e.getMessage());
        } finally {
            IOUtils.closeSilently(cursor);
            if (client != null) {
                client.close();
            }
        }
        FileLog.d(TAG, "getList from URI:" + list);

        return list;
    }

    /**
     * @deprecated always returns false.
     */
    @Deprecated
    public boolean isNotificationSwitchOpen(PackageUserKey packageUserKey) {
        return false;
    }

    /**
     * @deprecated always returns false.
     */
    @Deprecated
    public boolean isFold(String packageName, int uid, String scene) {
        return false;
    }

    public void initAllInstalledPackages(Context context) {
        // An empty result is logged and leaves the list unchanged.
        List<String> allInstalledPackages = PackageUtils.getInstalledPackagesWithLauncherActivity(context);
        if (allInstalledPackages.isEmpty()) {
            LogUtils.e(TAG, "initAllInstalledPackages error!!");
            return;
        }
        synchronized (mAllPackagesInstalled) {
            // Appends without clearing first, so calling this again adds the packages a second
            // time.
            mAllPackagesInstalled.addAll(allInstalledPackages);
            LogUtils.i(TAG, "initAllInstalledPackages: mAllPackagesInstalled size is : "
                    + mAllPackagesInstalled.size());
        }
    }

    public void registerBadgeOptionObserver() {
        try {
            LogUtils.d(TAG, "registerBadgeOptionObserver-");
            final ContentResolver resolver = mContext.getContentResolver();
            // notifyForDescendants is false, so only changes notified on exactly this URI reach
            // the observer; single-package changes still arrive through the URI passed to
            // onChange.
            ContentResolverExtKt.asyncRegisterContentObserverPurely(resolver,
                    URI_BADGE, false, mBadgeOptionObserver);
        } catch (Exception e) {
            LogUtils.e(TAG, "registerBadgeOptionObserver-fail to find uri", e);
        }
    }

    /**
     * remove packageUserKey from badge option cache
     * @param packageUserKey packageUserKey
     */
    public void removeBadgeCacheItemWhenPackageUpdate(PackageUserKey packageUserKey) {
        if (packageUserKey == null) {
            return;
        }
        synchronized (LOCK) {
            final Integer remove = mCacheForBadge.remove(packageUserKey);
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "removeBadgeCacheItemWhenPackageUpdate -- remove: " + packageUserKey
                        + ", result : " + remove);
            }
            // The loaded flag is reset only when an entry was actually removed, so the next lookup
            // for that key reloads from the provider instead of returning the default 0.
            if (remove != null) {
                mAllBadgeOptionLoaded = false;
            }
        }
    }

    public void unregisterBadgeOptionObserver() {
        try {
            final ContentResolver resolver = mContext.getContentResolver();
            ContentResolverExtKt.asyncUnregisterObserverPurely(resolver,  mBadgeOptionObserver);
        } catch (Exception e) {
            LogUtils.e(TAG, "unregisterBadgeOptionObserver-fail to find  uri", e);
        }
    }

    /**
     * Adding does not check for duplicates, and removing drops only the first matching entry.
     */
    public void updateAllInstalledPackages(String pkg, boolean isAdd) {
        synchronized (mAllPackagesInstalled) {
            if (isAdd) {
                LogUtils.d(TAG, "updateAllInstalledPackages"
                        + ",add:" + pkg);
                mAllPackagesInstalled.add(pkg);
            } else {
                LogUtils.d(TAG, "updateAllInstalledPackages"
                        + ",remove:" + pkg);
                mAllPackagesInstalled.remove(pkg);
            }
        }
    }

    /**
     * Triggers a full notification refresh after options are reloaded, but only when the caller
     * asked for icons and at most once per SKIP_TIME_DURATION.
     */
    private void refreshBadgesAfterUserUnlocked(boolean needLoadIcons) {
        if (!needLoadIcons) {
            return;
        }
        synchronized (LOCK) {
            long currentTime = System.currentTimeMillis();
            // 避免频繁刷新，设置500ms的跳过时间
            if (currentTime - mLastFullRefreshTime < SKIP_TIME_DURATION) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Badge", TAG, "skip refresh if already refreshed within 500ms");
                }
                return;
            }
            // The timestamp is recorded before the refresh runs, so concurrent callers inside the
            // window are skipped even if this refresh ends up not running.
            mLastFullRefreshTime = currentTime;
        }
        // 仅在Launcher存在且未销毁时刷新
        Launcher controller =
                Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        // Unlike the observer, this does not require the launcher to be resumed; an existing
        // activity that has not been destroyed is enough.
        if (controller != null && !controller.isDestroyed()) {
            NotificationListener instance = NotificationListener.getInstanceIfConnected();
            if (instance != null) {
                LogUtils.i("Badge", TAG, "refreshBadgesAfterUserUnlocked");
                instance.onNotificationFullRefresh();
            }
        }
    }

}
