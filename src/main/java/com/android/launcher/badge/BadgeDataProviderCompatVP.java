/*
 * Keeps launcher badges in step with active notifications. A full refresh rebuilds per-app and
 * small-app badge maps from the listener's filtered notifications and from every
 * number-badge-supported or installed package. It then diffs them against the shared maps
 * mPackageUserToBadgeInfos and mShortcutUserToBadgeInfos, so only changed entries get counts
 * re-read and icons redrawn. Posted, removed and fold-change events are posted to mWorker and edit
 * the same maps under their own locks. Notification-center intents dispatch on their "type" extra,
 * and badge-number lookups run on the background executor while the caller waits a bounded time.
 */
package com.android.launcher.badge;

import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.fragment.app.ValueDebugLogs;
import androidx.fragment.app.ErrorAndDebugLog;

import com.android.common.LauncherAssetManager;
import com.android.common.config.FeatureOption;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.util.CallerTraceLogger;
import com.android.common.util.IconUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher3.card.LauncherCardBadgeManager;
import com.android.launcher3.dot.DotMcsDeeplinkInfo;
import com.android.launcher3.dot.DotUtils;
import com.android.launcher3.dot.OplusDotInfo;
import com.android.launcher3.dot.SmallApp;
import com.android.launcher3.dot.SmallAppUtils;
import com.android.launcher3.notification.NotificationKeyData;
import com.android.launcher3.notification.NotificationKeyDataByShortcut;
import com.android.launcher3.notification.NotificationListener;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.util.PackageUserKey;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Builds on BadgeDataProviderCompat and uses its mPackageUserToBadgeInfos,
 * mShortcutUserToBadgeInfos, PACKAGE_USER_TO_MCS_DEEPLINK_INFOS, mWorker, mPackageManager and
 * DEBUG_BADGE. Each map edit here holds that map's monitor, so the full refresh and the per-event
 * handlers don't interleave on one map.
 */
public class BadgeDataProviderCompatVP extends BadgeDataProviderCompat {
    private static final String TAG = "BadgeDataProviderCompatVP";
    public static final String TEST_SMALL_APP_PACKAGE_NAME = "org.quickapp.union.sample1";
    /**
     * Seconds a caller blocks for background badge-number queries; after a timeout the exception
     * is only logged, and the caller redraws with whatever counts were set by then.
     */
    private static final int QUERY_BADGE_DATABASE_SECOND_DELAY = 4;
    /**
     * Scratch object that RankingMap.getRanking fills in place, reused by every
     * getNotificationChannel call instead of allocating one per lookup.
     */
    private NotificationListenerService.Ranking mTempRanking;
    /**
     * Extra keys and type values matched by onNotificationCenterSettingChange; that method reads
     * the same key strings as literals.
     */
    private static final String EXTRA_UPDATE_TYPE = "type";
    private static final String EXTRA_UPDATE_VALUE = "value";
    private static final String EXTRA_UPDATE_PACKAGE_NAME = "pkg";
    private static final String EXTRA_UPDATE_UID = "uid";
    private static final String EXTRA_UPDATE_TYPE_VALUE_ALL = "all";
    private static final String EXTRA_UPDATE_TYPE_VALUE_BADGE = "badge";
    private static final String EXTRA_UPDATE_TYPE_VALUE_FOLD = "fold";
    private static final String EXTRA_UPDATE_TYPE_VALUE_ZENMODE = "zenmode";
    /**
     * Intent action for the notification-center update broadcast, public so code outside this
     * class can refer to it.
     */
    public static final String UPDATE_NOTIFICATION_INFO = "com.oplus.notificationmanager.action.UPDATE_NOTIFICATION_INFO";
    public static final String SMALL_APP_PACKAGE_NAME = "com.nearme.instant.platform";

    private volatile boolean mHasUpdateWhenLauncherCreate;

    public BadgeDataProviderCompatVP(Context context) {
        super(context);
        this.mTempRanking = new NotificationListenerService.Ranking();
        this.mHasUpdateWhenLauncherCreate = false;
    }

    /**
     * Returns the channel id of the notification's current ranking, or null when the listener
     * isn't connected, there is no ranking map, or the ranking has no channel. Callers treat null
     * as "not folded" and only log it.
     */
    private String getNotificationChannel(final StatusBarNotification statusBarNotification) {
        String id = null;
        NotificationListenerService instanceIfConnected = NotificationListener.getInstanceIfConnected();
        if (instanceIfConnected != null) {
            NotificationListenerService.RankingMap currentRanking = instanceIfConnected.getCurrentRanking();
            if (currentRanking != null) {
                currentRanking.getRanking(statusBarNotification.getKey(), this.mTempRanking);
                NotificationChannel channel = this.mTempRanking.getChannel();
                if (channel != null) {
                    id = channel.getId();
                }
            }
        }
        return id;
    }

    @Override
    public ConcurrentHashMap<PackageUserKey, OplusDotInfo> getBadgeInfo(List<PackageUserKey> list, Boolean refresh) {
        ConcurrentHashMap<PackageUserKey, OplusDotInfo> badgeInfoMap = new ConcurrentHashMap<>();

        NotificationListener instanceIfConnected = NotificationListener.getInstanceIfConnected();
        // With no connected listener an empty list is used, so the rebuild sees no notifications
        // and keeps only the support-list entries.
        List<StatusBarNotification> notifications = instanceIfConnected != null ? instanceIfConnected.getFilteredActiveNotifications() : new ArrayList<>();

        onNotificationFullRefreshInner(notifications, refresh);

        for (PackageUserKey key : list) {
            OplusDotInfo dotInfo = mPackageUserToBadgeInfos.get(key);
            if (dotInfo != null) {
                badgeInfoMap.put(key, dotInfo);
            }
        }

        LogUtils.d(TAG, "getBadgeInfo badgeInfoMap:" + badgeInfoMap.size());

        return badgeInfoMap;
    }

    @Override
    public ConcurrentHashMap<PackageUserKey, OplusDotInfo> getAllOpenBadgeInfo() {
        ConcurrentHashMap<PackageUserKey, OplusDotInfo> badgeInfoMap = new ConcurrentHashMap<>();

        NotificationListener instanceIfConnected = NotificationListener.getInstanceIfConnected();
        List<StatusBarNotification> notifications = instanceIfConnected != null ? instanceIfConnected.getFilteredActiveNotifications() : new ArrayList<>();

        onNotificationFullRefreshInner(notifications, false);

        mPackageUserToBadgeInfos.forEach(badgeInfoMap::put);

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "getAllOpenBadgeInfo badgeInfoMap:" + badgeInfoMap.size());
        }

        return badgeInfoMap;
    }

    @Override
    public void initBadgeNumTypeSupportAppList() {
        if (LogUtils.isLoggableInfo()) {
            CallerTraceLogger.logWithCallers(new StringBuilder(" initBadgeNumTypeSupportAppList,caller: "), 10, TAG);
        }

        List<String> list = NotificationBadgeManager.getInstance().getList();
        if (list.isEmpty()) {
            LogUtils.i("Badge", TAG, "get list from service fail!");
            if (LauncherAssetManager.getInstance(mContext).isBadgeSupportListLoadedFromAsset()) {
                LogUtils.i(TAG, "Badge support list has load from Asset already !! ");
            } else {
                LauncherAssetManager.getInstance(mContext).loadBadgeSupportListFromAssets();
                LogUtils.i(TAG, "reload from local Asset again! ");
            }
            DotUtils.onBadgeSupportPackagesUpdated(mContext);
            return;
        }

        DotUtils.setBadgeSupportPackageList(mContext, list);
    }

    /**
     * Callback for ShortCutBadgeDiffReporter with the small-app entries that changed. Counts are
     * filled on the background executor while this thread waits up to
     * QUERY_BADGE_DATABASE_SECOND_DELAY seconds. If the wait times out, the background job keeps
     * running, so counts set after the wait don't get a redraw from this call.
     */
    private void refreshShortcutBadgesInner(final ConcurrentHashMap<DotUtils.ShortCutIdUserUidKey, OplusDotInfo> appInfos) {
        LogUtils.d("Badge", TAG, "onNotificationFullRefreshInner--shortcut, update size = " + appInfos.size());

        CompletableFuture<Boolean> completableFuture = new CompletableFuture<>();
        OplusExecutors.getBACKGROUND_EXECUTOR().submit(() -> {
            appInfos.forEach((packageUserKey, dotinfo) -> {
                updateShortcutNumber(packageUserKey, dotinfo);
            });
            completableFuture.complete(true);
        });
        try {
            completableFuture.get(QUERY_BADGE_DATABASE_SECOND_DELAY, TimeUnit.SECONDS);
        } catch (Exception e) {
            ErrorAndDebugLog.logError("getBadgeNumberFromDataBaseForShortcut timeout e:", TAG, e);
        }

        // The redraw filter passes only the changed keys, so unchanged small-app icons aren't
        // touched; an empty diff skips the redraw.
        if (!appInfos.isEmpty()) {
            updateNotificationDotsForShortcut(packageUserKey -> appInfos.containsKey(packageUserKey));
        }
    }

    /**
     * Only number-style badges query the database; dot-style entries keep the count given at
     * construction.
     */
    private void updateShortcutNumber(DotUtils.ShortCutIdUserUidKey shortcutUserKey, OplusDotInfo dotInfo) {
        LogUtils.d("Badge", TAG, " shortcutUserKey" + shortcutUserKey + "dotInfo is : " + dotInfo);
        if (dotInfo.showBadgeNumber()) {
            dotInfo.setNumberCount(getBadgeNumberFromDataBaseForShortcut(shortcutUserKey));
        }
    }

    @Override
    public void onNotificationFullRefresh(List<StatusBarNotification> list) {
        if (list != null) {
            onNotificationFullRefreshAtWorkThread(list);
        } else {
            LogUtils.d("Badge", TAG, "onNotificationFullRefresh, null notifications");
        }
    }

    private void onNotificationFullRefreshAtWorkThread(List<StatusBarNotification> list) {
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                NotificationListener instanceIfConnected = NotificationListener.getInstanceIfConnected();
                List<StatusBarNotification> notifications = instanceIfConnected != null ? instanceIfConnected.getFilteredActiveNotifications() : new ArrayList<>();
                onNotificationFullRefreshInner(notifications, true);
            }
        });
    }

    /**
     * Builds the complete wanted badge state in local maps, then lets the diff reporters apply
     * only the differences to the shared maps. The order matters: notifications first, then
     * supported and installed packages (which only add keys that are still missing), then pending
     * deeplinks attached to the built entries, and the app diff before the small-app pass.
     */
    private void onNotificationFullRefreshInner(final List<StatusBarNotification> activeNotifications, final Boolean refreshCard) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("Badge", TAG, "onNotificationFullRefreshInner, activeNotifications size = " + activeNotifications.size() +
                    "activeNotifications = " + activeNotifications);
        }

        Set<String> userAppsUnClearDot = LauncherSharedPrefs.getStringSet(mContext, "user_app_clear_dot");
        // Drops notifications whose package-user key is in the "user_app_clear_dot" preference
        // set. This mutates the caller's list, so it must be modifiable. onNotificationPosted
        // removes a key from that set, so the app's next notification brings its badge back.
        activeNotifications.removeIf(statusBarNotification -> userAppsUnClearDot.contains(IconUtils.buildPackageUserKey(statusBarNotification.getPackageName(), statusBarNotification.getUser())));

        ConcurrentHashMap<PackageUserKey, OplusDotInfo> currentFullAppBadgeInfos = new ConcurrentHashMap<>();
        ConcurrentHashMap<DotUtils.ShortCutIdUserUidKey, OplusDotInfo> currentFullSmallAppBadgeInfos = new ConcurrentHashMap<>();

        final Iterator<StatusBarNotification> iterator = activeNotifications.iterator();
        while (iterator.hasNext()) {
            StatusBarNotification statusBarNotification = iterator.next();
            // A notification counts as a small-app notification only if it comes from
            // SMALL_APP_PACKAGE_NAME and SmallAppUtils accepts it. Those are keyed by
            // ShortCutIdUserUidKey into the separate small-app map.
            boolean isSmallAppNotify = statusBarNotification.getPackageName().equals(SMALL_APP_PACKAGE_NAME) && SmallAppUtils.isSmallApp(statusBarNotification);
            if (!isSmallAppNotify) {
                DotUtils.PackageUserUidKey packageUserKey = DotUtils.PackageUserUidKey.fromNotification(statusBarNotification);
                OplusDotInfo dotinfo = currentFullAppBadgeInfos.get(packageUserKey);
                boolean isFold = false;
                if (dotinfo == null) {
                    // A negative uid means the key was built without one, so it is looked up once
                    // per new key. On failure the negative result is still stored and the entry is
                    // kept.
                    if (packageUserKey.mAppUid < 0) {
                        int appUid = getAppUid(mPackageManager, packageUserKey.mPackageName, packageUserKey.mUser.getIdentifier());
                        if (appUid < 0) {
                            LogUtils.d("Badge", TAG, "onNotificationFullRefreshInner get app uid fail! key = " + packageUserKey);
                        }
                        packageUserKey.updatePackageAndAppUid(packageUserKey.mPackageName, appUid);
                    }

                    // New entries start with the package's badge option, count 0, and the
                    // outside-whitelist flag.
                    dotinfo = new OplusDotInfo(NotificationBadgeManager.getInstance().getBadgeOption(packageUserKey), 0,
                            DotUtils.isPkgOutsideWhiteList(packageUserKey.mPackageName));
                    // Fold state is computed per notification in both branches, so each stored
                    // notification key carries its own fold flag even when the app entry already
                    // exists.
                    String channelId = getNotificationChannel(statusBarNotification);
                    if (channelId != null) {
                        isFold = isFold(packageUserKey.mPackageName, packageUserKey.getAppUid(), channelId);
                    } else {
                        LogUtils.i("Badge", TAG, "onNotificationFullRefreshInner, can not get channel id. key = " +
                                packageUserKey);
                    }
                    currentFullAppBadgeInfos.put(packageUserKey, dotinfo);
                } else {
                    String channelId = getNotificationChannel(statusBarNotification);
                    if (channelId != null) {
                        isFold = isFold(packageUserKey.mPackageName, packageUserKey.getAppUid(), channelId);
                    } else {
                        LogUtils.i("Badge", TAG, "onNotificationFullRefreshInner2, can not get channel id. key = " +
                                packageUserKey);
                    }
                }
                dotinfo.addOrUpdateNotificationKey(NotificationKeyData.fromNotification(statusBarNotification, isFold));
            } else {
                DotUtils.ShortCutIdUserUidKey shortcutUserUidKey = DotUtils.ShortCutIdUserUidKey.fromNotification(statusBarNotification);
                OplusDotInfo dotInfo = currentFullSmallAppBadgeInfos.get(shortcutUserUidKey);
                if (dotInfo == null) {
                    dotInfo = new OplusDotInfo(SmallAppUtils.INSTANCE.get(mContext)
                            .getSmallAppBadgeOption(shortcutUserUidKey.mPackageName), 0,
                            false);
                    currentFullSmallAppBadgeInfos.put(shortcutUserUidKey, dotInfo);
                }
                dotInfo.addOrUpdateNotificationKeyForShortcut(NotificationKeyDataByShortcut.fromNotificationByShortcut(statusBarNotification, false));
            }
        }

        // Adds each installed package not already present, so this pass adds no duplicates. For
        // example, support list [a, b] and installed [b, c] give [a, b, c].
        CopyOnWriteArrayList<String> packageList = DotUtils.getNumberBadgeSupportPackageList();
        List<String> allInstalledPackages = NotificationBadgeManager.getInstance().getAllInstalledPackages();
        for (String pkgName : allInstalledPackages) {
            if (!packageList.contains(pkgName)) {
                packageList.add(pkgName);
            }
        }

        List<UserHandle> userProfiles = UserCache.INSTANCE.get(mContext).getUserProfiles();

        if (packageList.size() > 0) {
            for (String pkgName : packageList) {
                for (UserHandle user : userProfiles) {
                    // Users that are not the multi-app user always pass; the multi-app user passes
                    // only for packages added to it.
                    if ((!MultiAppManager.getInstance().isMultiAppUserEquals(user) || MultiAppManager.getInstance().isMultiAppAdded(pkgName, user.getIdentifier()))) {
                        int appUid = getAppUid(mPackageManager, pkgName, user.getIdentifier());
                        // A negative uid means the package isn't available for that user, so no
                        // key is made.
                        if (appUid >= 0) {
                            PackageUserKey key = new DotUtils.PackageUserUidKey(pkgName, user, appUid);
                            OplusDotInfo dotInfo = currentFullAppBadgeInfos.get(key);
                            // Apps that already have notification entries are left alone. Entries
                            // made here carry no notifications and are kept only when the badge
                            // option shows something, so the diff can still count or clear them.
                            if (dotInfo == null) {
                                dotInfo = new OplusDotInfo(NotificationBadgeManager.getInstance().getBadgeOption(key), 0,
                                        DotUtils.isPkgOutsideWhiteList(pkgName));
                                if (!dotInfo.showBadgeNone()) {
                                    currentFullAppBadgeInfos.put(key, dotInfo);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Attaches pending deeplink info to the rebuilt entries and removes each pending item once
        // applied. Items whose key has no entry stay pending and are retried on a later refresh.
        synchronized (PACKAGE_USER_TO_MCS_DEEPLINK_INFOS) {
            Set<Map.Entry<PackageUserKey, DotMcsDeeplinkInfo>> entrySet = PACKAGE_USER_TO_MCS_DEEPLINK_INFOS.entrySet();
            for (Map.Entry<PackageUserKey, DotMcsDeeplinkInfo> entry : entrySet) {
                OplusDotInfo dotInfo = currentFullAppBadgeInfos.get(entry.getKey());
                if (dotInfo != null) {
                    dotInfo.setMcsDeeplinkInfo(PACKAGE_USER_TO_MCS_DEEPLINK_INFOS.get(entry.getKey()));
                    PACKAGE_USER_TO_MCS_DEEPLINK_INFOS.remove(entry.getKey());
                    LogUtils.d(TAG, "onNotificationFullRefreshInner, reset deeplink: dotInfo = " + dotInfo);
                } else {
                    LogUtils.e(TAG, "onNotificationFullRefreshInner, failed to reset deeplink: dotInfo is null!");
                }
            }
        }

        // The callback receives only the entries the reporter found changed. Fake-number badges
        // use the total notification count and other number badges query the database, with a
        // bounded wait as in refreshShortcutBadgesInner. Cards are told only when refreshCard is
        // true.
        synchronized (mPackageUserToBadgeInfos) {
            BadgeInfoDiffReporter badgeInfoDiffReporter = new BadgeInfoDiffReporter(diffInfo -> {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Badge", TAG,
                            "onNotificationFullRefreshInner, update size = " + diffInfo.size() + "diffReporter = " + diffInfo);
                }

                CompletableFuture<Boolean> completableFuture = new CompletableFuture<>();
                OplusExecutors.getBACKGROUND_EXECUTOR().submit(() -> {
                    diffInfo.forEach((packageUserKey, dotInfo) -> {
                        if (dotInfo.showBadgeNumber()) {
                            if (dotInfo.isFakeNumberBadge()) {
                                dotInfo.setNumberCount(dotInfo.getTotalCount());
                            } else {
                                dotInfo.setNumberCount(getBadgeNumberFromDataBase(packageUserKey));
                            }
                        }
                        if (refreshCard) {
                            // Reads the entry back from the shared map rather than using the
                            // diff's dotInfo, so cards get whatever the map holds once process has
                            // run.
                            LauncherCardBadgeManager.INSTANCE.notifyBadgeChange(packageUserKey, mPackageUserToBadgeInfos.get(packageUserKey));
                        }
                    });
                    completableFuture.complete(true);
                });
                try {
                    completableFuture.get(QUERY_BADGE_DATABASE_SECOND_DELAY, TimeUnit.SECONDS);
                } catch (Exception e) {
                    ErrorAndDebugLog.logError("getBadgeNumberFromDataBase timeout e:", TAG, e);
                }

                if (!diffInfo.isEmpty()) {
                    updateNotificationDots(packageUserKey -> diffInfo.containsKey(packageUserKey));
                }
            });
            badgeInfoDiffReporter.process(mPackageUserToBadgeInfos, currentFullAppBadgeInfos);
        }
        // smallApp 重置
        List<SmallApp> smallAppWhiteList = SmallAppUtils.INSTANCE.get(mContext).getSmallAppWhiteList();
        ArrayList<String> smallAppList = new ArrayList<>();
        for (SmallApp app : smallAppWhiteList) {
            smallAppList.add(app.getPkg());
        }
        if (!smallAppWhiteList.isEmpty() && LogUtils.isLoggableDebug()) {
            LogUtils.d("Badge", TAG, "smallAppList init from : " + smallAppWhiteList);
        }

        List<UserHandle> smallAppUserProfiles = UserCache.INSTANCE.get(mContext).getUserProfiles();
        if (smallAppList.size() > 0) {
            for (String pkgName : smallAppList) {
                for (UserHandle user : smallAppUserProfiles) {
                    if ((!MultiAppManager.getInstance().isMultiAppUserEquals(user) ||
                            MultiAppManager.getInstance().isMultiAppAdded(pkgName, user.getIdentifier()))) {
                        int appUid = getAppUid(mPackageManager, pkgName, user.getIdentifier());
                        DotUtils.ShortCutIdUserUidKey shortCutIdUserUidKey = new DotUtils.ShortCutIdUserUidKey(pkgName, user, appUid);
                        OplusDotInfo dotInfo = currentFullSmallAppBadgeInfos.get(shortCutIdUserUidKey);
                        if (dotInfo == null) {
                            dotInfo = new OplusDotInfo(SmallAppUtils.INSTANCE.get(mContext)
                                    .getSmallAppBadgeOption(shortCutIdUserUidKey.mPackageName), 0, false);
                            LogUtils.d("Badge", TAG, "init a OplusDotInfo" + dotInfo);
                            if (!dotInfo.showBadgeNone()) {
                                currentFullSmallAppBadgeInfos.put(shortCutIdUserUidKey, dotInfo);
                            }
                        }
                    }
                }
            }
        }
        // The small-app diff runs under the shortcut map's lock, and refreshShortcutBadgesInner
        // runs as its callback while that lock is held.
        synchronized (mShortcutUserToBadgeInfos) {
            ShortCutBadgeDiffReporter shortCutBadgeDiffReporter = new ShortCutBadgeDiffReporter(appInfos -> refreshShortcutBadgesInner(appInfos));

            shortCutBadgeDiffReporter.process(mShortcutUserToBadgeInfos, currentFullSmallAppBadgeInfos);
        }
    }

    @Override
    public void onNotificationPosted(PackageUserKey packageUserKey, NotificationKeyData notificationKeyData) {
        // The cleared-dot set is edited on the calling thread before the handler is queued, so a
        // full refresh that runs after this post includes the app again.
        LogUtils.toFile("Badge", TAG, "onNotificationPosted -- packageUserKey = " + packageUserKey);
        Set<String> userAppsClearDot = LauncherSharedPrefs.getStringSet(mContext, "user_app_clear_dot");
        HashSet<String> updatedClearDot = new HashSet<>(userAppsClearDot);
        String userAppKey = IconUtils.buildPackageUserKey(packageUserKey.mPackageName, packageUserKey.mUser);
        // Works on a copy of the stored set, then writes the copy back in full.
        updatedClearDot.removeIf(userAppKey::equals);
        LauncherSharedPrefs.putStringSet(mContext, "user_app_clear_dot", updatedClearDot);
        mWorker.post(() -> handleNotificationPosted(packageUserKey, notificationKeyData));
    }

    /**
     * Adds the notification to the app entry, re-derives its count, and notifies only when
     * something changed. For small-app keys it then repeats the add on the shortcut map. fresh is
     * true for a new entry, or when addOrUpdateNotificationKey reports a change.
     */
    private void handleNotificationPosted(PackageUserKey packageUserKey, NotificationKeyData notificationKeyData) {
        boolean debugBadge;
        synchronized (mPackageUserToBadgeInfos) {
            OplusDotInfo dotInfo = mPackageUserToBadgeInfos.get(packageUserKey);
            boolean fresh;
            if (dotInfo == null) {
                LogUtils.toFile("Badge", TAG, "onNotificationPosted, add new badgeInfo! packageUserKey = " + packageUserKey);
                dotInfo = new OplusDotInfo(NotificationBadgeManager.getInstance().getBadgeOption(packageUserKey), 0,
                        DotUtils.isPkgOutsideWhiteList(packageUserKey.mPackageName));
                dotInfo.addOrUpdateNotificationKey(notificationKeyData);
                mPackageUserToBadgeInfos.put(packageUserKey, dotInfo);
                fresh = true;
            } else {
                fresh = dotInfo.addOrUpdateNotificationKey(notificationKeyData);
                // An existing dot-style entry left with no notification keys is dropped from the
                // map; the local dotInfo is still used for the count and the logging below.
                if (dotInfo.getNotificationKeys().size() == 0 && dotInfo.showBadgeDot()) {
                    LogUtils.toFile("Badge", TAG, "onNotificationPosted, remove badge info!");
                    mPackageUserToBadgeInfos.remove(packageUserKey);
                }
            }
            // Fake-number badges show their notification total; real number badges are re-read
            // from the database on this worker thread.
            if (dotInfo.isFakeNumberBadge()) {
                dotInfo.setNumberCount(dotInfo.getTotalCount());
            } else {
                dotInfo.setNumberCount(getBadgeNumberFromDataBase(packageUserKey));
            }
            debugBadge = DEBUG_BADGE;
            if (debugBadge) {
                LogUtils.toFile("Badge", TAG, "onNotificationPosted, fresh = " + fresh + ", badgeInfo = " + dotInfo);
            }
            if (dotInfo.getBadgeType() == 3) {
                dotInfo.setBadgeType(2);
            }
            // Notifies only on change, and only for dot badges or fake-number badges;
            // database-backed number badges aren't notified from here.
            if (fresh && (dotInfo.showBadgeDot() || dotInfo.showBadgeNumber() && dotInfo.isFakeNumberBadge())) {
                LauncherCardBadgeManager.INSTANCE.notifyBadgeChange(packageUserKey, dotInfo);
                postOnBadgeInfoChanged(packageUserKey);
            }
        }
        // Starts true so a newly created small-app entry counts as changed; the block runs only
        // when the posted key is a ShortCutIdUserUidKey.
        boolean shortcutFresh = true;
        synchronized (mShortcutUserToBadgeInfos) {
            if (packageUserKey instanceof DotUtils.ShortCutIdUserUidKey) {
                OplusDotInfo dotInfo = mShortcutUserToBadgeInfos.get(packageUserKey);
                if (dotInfo == null) {
                    LogUtils.d("Badge", TAG, "onNotificationPosted, add new badgeInfo! packageUserKey = " + packageUserKey);
                    dotInfo = new OplusDotInfo(SmallAppUtils.INSTANCE.get(mContext)
                            .getSmallAppBadgeOption(packageUserKey.mPackageName), 0, false);
                    dotInfo.addOrUpdateNotificationKey(notificationKeyData);
                    mShortcutUserToBadgeInfos.put((DotUtils.ShortCutIdUserUidKey) packageUserKey, dotInfo);
                } else {
                    shortcutFresh = dotInfo.addOrUpdateNotificationKey(notificationKeyData);
                    if (dotInfo.getNotificationKeys().size() == 0 && dotInfo.showBadgeDot()) {
                        LogUtils.d("Badge", TAG, "onNotificationPosted, remove badge info!");
                        mShortcutUserToBadgeInfos.remove(packageUserKey);
                    }
                }
                if (debugBadge) {
                    LogUtils.d("Badge", TAG, "onNotificationPosted, fresh = " + shortcutFresh + ", badgeInfo = " + dotInfo);
                }
                if (shortcutFresh && dotInfo.showBadgeDot()) {
                    postOnBadgeInfoChanged(packageUserKey);
                }
            }
        }
    }

    @Override
    public void onNotificationRemoved(PackageUserKey packageUserKey, NotificationKeyData notificationKeyData) {
        mWorker.post(() -> handleNotificationRemoved(packageUserKey, notificationKeyData));
    }

    /**
     * Acts only when the key was actually removed from an existing entry. When the last
     * notification goes, non-number entries are dropped and number entries stay so their count can
     * still show.
     */
    private void handleNotificationRemoved(PackageUserKey packageUserKey, NotificationKeyData notificationKeyData) {
        synchronized (mPackageUserToBadgeInfos) {
            OplusDotInfo dotInfo = mPackageUserToBadgeInfos.get(packageUserKey);
            LogUtils.d("Badge", TAG, "onNotificationRemoved, key = " + packageUserKey + ", badge = " + dotInfo);
            if (dotInfo != null && dotInfo.removeNotificationKey(notificationKeyData)) {
                LogUtils.d("Badge", TAG, "onNotificationRemoved, Notification key size = " + dotInfo.getNotificationKeys().size());
                boolean shouldFresh;
                if (dotInfo.getNotificationKeys().size() == 0) {
                    if (!dotInfo.showBadgeNumber()) {
                        mPackageUserToBadgeInfos.remove(packageUserKey);
                    }
                    shouldFresh = true;
                } else {
                    shouldFresh = false;
                }
                if (dotInfo.isFakeNumberBadge()) {
                    dotInfo.setNumberCount(dotInfo.getTotalCount());
                }
                LogUtils.d("Badge", TAG, "onNotificationRemoved -- shouldFresh = " + shouldFresh + ", packageUserKey = " + packageUserKey);
                // && binds tighter than ||, so this notifies either when the last key went and the
                // badge is a dot, or whenever the badge is numeric and FeatureOption enables
                // numbers for all apps.
                if (shouldFresh && dotInfo.showBadgeDot() || dotInfo.showBadgeNumber() && FeatureOption.isAllSupportNumBadge()) {
                    LauncherCardBadgeManager.INSTANCE.notifyBadgeChange(packageUserKey, dotInfo);
                    postOnBadgeInfoChanged(packageUserKey);
                }
            } else {
                LogUtils.d("Badge", TAG, "onNotificationRemoved, badge is null or remove fail!, badgeInfo = " + dotInfo);
            }
        }
        boolean shortcutFresh = true;
        synchronized (mShortcutUserToBadgeInfos) {
            // The small-app branch mirrors the app branch, but when the last key goes it notifies
            // dot badges only, and it never updates counts or cards.
            if (packageUserKey instanceof DotUtils.ShortCutIdUserUidKey) {
                LogUtils.d("Badge", TAG, "delete a notification of smallapp ");
                OplusDotInfo dotInfo = mShortcutUserToBadgeInfos.get(packageUserKey);
                LogUtils.d("Badge", TAG, "onNotificationRemoved, key = " + packageUserKey + ", badge = " + dotInfo);
                if (dotInfo != null && dotInfo.removeNotificationKey(notificationKeyData)) {
                    LogUtils.d("Badge", TAG, "onNotificationRemoved, Notification key size = " + dotInfo.getNotificationKeys().size());
                    if (dotInfo.getNotificationKeys().size() == 0) {
                        if (!dotInfo.showBadgeNumber()) {
                            mShortcutUserToBadgeInfos.remove(packageUserKey);
                        }
                    } else {
                        shortcutFresh = false;
                    }
                    LogUtils.d("Badge", TAG, "onNotificationRemoved -- shouldFresh = " + shortcutFresh + ", packageUserKey = " + packageUserKey);
                    if (shortcutFresh && dotInfo.showBadgeDot()) {
                        postOnBadgeInfoChanged(packageUserKey);
                    }
                } else {
                    LogUtils.d("Badge", TAG, "onNotificationRemoved, badge is null or remove fail!, badgeInfo = " + dotInfo);
                }
            }
        }
    }

    @Override
    public void onPackageUpdate(final String pkgName, final UserHandle userHandle) {
        if (!TextUtils.isEmpty(pkgName) && userHandle != null) {
            LogUtils.d("Badge", TAG, "onPackageUpdate, pkg = " + pkgName + ", user = " + userHandle);
            if (this.mPackageManager != null) {
                final DotUtils.PackageUserUidKey packageUserUpidKey = new DotUtils.PackageUserUidKey(pkgName, userHandle, -1);
                synchronized (mPackageUserToBadgeInfos) {
                    for (final PackageUserKey packageUserKey : mPackageUserToBadgeInfos.keySet()) {
                        if (packageUserKey.equals(packageUserUpidKey)) {
                            final int appUid = getAppUid(this.mPackageManager, pkgName, userHandle.getIdentifier());
                            if (appUid > 0) {
                                packageUserKey.updatePackageAndAppUid(pkgName, appUid);
                            }
                            LogUtils.d("Badge", TAG, "onPackageUpdate find in all badge info, update uid = " + appUid);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isFold(String packageName, int uid, String channelId) {

        boolean isFold = NotificationBadgeManager.getInstance().isFold(packageName, uid, channelId);
        if (isFold) {
            ValueDebugLogs.logBuilderInModule(new StringBuilder("Notification is fold. pkg = ").append(packageName).append(", uid = ").append(uid)
                    .append(", channelId = "), channelId, "Badge", TAG);
        }
        return isFold;
    }

    /**
     * Rejects an empty package or a negative uid (the intent default is -1). On the worker it
     * scans the listener's raw active notifications, not the filtered ones, for that package and
     * uid, and re-applies each notification's fold state.
     */
    private void onNotificationFoldChanged(final String pkgName, final int uid) {
        if (!TextUtils.isEmpty(pkgName) && uid >= 0) {
            this.mWorker.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("Badge", TAG, "notificationFoldChanged, pkg = " + pkgName + ", uid = " + uid);
                    final Map<PackageUserKey, OplusDotInfo> updatedPackageUserToBadgeInfo = new HashMap<>();
                    final NotificationListener instanceIfConnected = NotificationListener.getInstanceIfConnected();
                    if (instanceIfConnected == null) {
                        return;
                    }
                    final StatusBarNotification[] activeNotifications = instanceIfConnected.getActiveNotifications();
                    // With no listener or no active notifications, nothing changes and no redraw
                    // is posted.
                    if (activeNotifications == null || activeNotifications.length <= 0) {
                        return;
                    }
                    synchronized (BadgeDataProviderCompat.mPackageUserToBadgeInfos) {
                        boolean getNotification = false;
                        for (final StatusBarNotification statusBarNotification : activeNotifications) {
                            if (pkgName.equals(statusBarNotification.getPackageName()) && uid == statusBarNotification.getUid()) {
                                getNotification = true;
                                final PackageUserKey packageUserUidKey = DotUtils.PackageUserUidKey.fromNotification(statusBarNotification);
                                final String notificationChannel = BadgeDataProviderCompatVP.this.getNotificationChannel(statusBarNotification);
                                // Notifications without a channel id are skipped entirely, so
                                // their stored fold state stays as it was.
                                if (notificationChannel != null) {
                                    final boolean isFold = BadgeDataProviderCompatVP.this.isFold(pkgName, uid, notificationChannel);
                                    OplusDotInfo badgeInfoFromMap = BadgeDataProviderCompat.mPackageUserToBadgeInfos.get(packageUserUidKey);
                                    // A missing entry is created from this notification and
                                    // reported as updated only if it is dot-style.
                                    if (badgeInfoFromMap == null) {
                                        LogUtils.d("Badge", TAG, "notificationFoldChanged, can not find badge info in list! key = " + packageUserUidKey + ", sbn = " + statusBarNotification);
                                        final OplusDotInfo dotInfo = new OplusDotInfo(NotificationBadgeManager.getInstance().getBadgeOption(packageUserUidKey), 0, DotUtils.isPkgOutsideWhiteList(pkgName));
                                        dotInfo.addOrUpdateNotificationKey(NotificationKeyData.fromNotification(statusBarNotification, isFold));
                                        BadgeDataProviderCompat.mPackageUserToBadgeInfos.put(packageUserUidKey, dotInfo);
                                        if (dotInfo.showBadgeDot()) {
                                            updatedPackageUserToBadgeInfo.put(packageUserUidKey, dotInfo);
                                        }
                                        badgeInfoFromMap = dotInfo;
                                    } else {
                                        // An existing entry is reported only if its all-folded
                                        // state flips. For example, with two notifications where
                                        // one is folded, folding the second changes
                                        // isAllNotificationFold from false to true, and the icon
                                        // is redrawn.
                                        final boolean preIsFold = badgeInfoFromMap.isAllNotificationFold();
                                        badgeInfoFromMap.addOrUpdateNotificationKey(NotificationKeyData.fromNotification(statusBarNotification, isFold));
                                        final boolean newIsFold = badgeInfoFromMap.isAllNotificationFold();
                                        if (BadgeDataProviderCompat.DEBUG_BADGE) {
                                            LogUtils.d("Badge", TAG, "onNotificationFoldChanged, preIsFold = " + preIsFold + ", newIsFold = " + newIsFold + ", updated badge = " + badgeInfoFromMap);
                                        }
                                        if (preIsFold != newIsFold && badgeInfoFromMap.showBadgeDot()) {
                                            updatedPackageUserToBadgeInfo.put(packageUserUidKey, badgeInfoFromMap);
                                        }
                                    }
                                    LogUtils.d("Badge", TAG, "onNotificationFoldChanged, badgeInfo = " + badgeInfoFromMap + ", isFold = " + isFold);
                                }
                            }
                        }
                        if (!getNotification) {
                            LogUtils.w("Badge", TAG, "notificationFoldChanged, can not find the notification! pkg = " + pkgName + ", uid = " + uid);
                        }
                        LogUtils.d("Badge", TAG, "notificationFoldChanged, update size = " + updatedPackageUserToBadgeInfo.size());
                        if (!updatedPackageUserToBadgeInfo.isEmpty()) {
                            // Notifications go out after the scan and still under the map lock,
                            // once per changed key, so several notifications of one app cause one
                            // redraw.
                            for (final PackageUserKey packageUserKey2 : updatedPackageUserToBadgeInfo.keySet()) {
                                LauncherCardBadgeManager.INSTANCE.notifyBadgeChange(packageUserKey2, BadgeDataProviderCompat.mPackageUserToBadgeInfos.get(packageUserKey2));
                                postOnBadgeInfoChanged(packageUserKey2);
                            }
                        }
                    }
                }
            });
        } else {
            LogUtils.w("Badge", TAG, "notificationFoldChanged, invalid parameter! pkg = " + pkgName);
        }
    }

    @Override
    public void onNotificationCenterSettingChange(Intent intent) {
        if (intent == null) {
            LogUtils.i("Badge", TAG, "onNotificationCenterSettingChange, intent is null!");
            return;
        }
        String type = intent.getStringExtra("type");
        boolean value = intent.getBooleanExtra("value", false);
        String pkg = intent.getStringExtra("pkg");
        // The -1 default makes a fold change without a uid fail the uid check in
        // onNotificationFoldChanged.
        int uid = intent.getIntExtra("uid", -1);
        LogUtils.d("Badge", TAG, "onNotificationCenterSettingChange, t = " + type + ", v = " + value + ", p = " + pkg + ", u = " + uid);
        if (EXTRA_UPDATE_TYPE_VALUE_ALL.equals(type)) {
            onRUSBadgeNumberSupportListUpdate();
        } else if (EXTRA_UPDATE_TYPE_VALUE_BADGE.equals(type)) {
            // badge switch changes need no handling here
        } else if (EXTRA_UPDATE_TYPE_VALUE_FOLD.equals(type)) {
            onNotificationFoldChanged(pkg, uid);
        } else if (EXTRA_UPDATE_TYPE_VALUE_ZENMODE.equals(type)) {
            NotificationListener.addNotificationsChangedListener(this);
        } else {
            LogUtils.i("Badge", TAG, "onNotificationCenterSettingChange, un-support type, type = " + type);
        }
    }

    /**
     * Reloads the support list on the worker, then re-registers with NotificationListener in the
     * same task, so registration follows the reload.
     */
    private void onRUSBadgeNumberSupportListUpdate() {
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "update Number Support List when receive RUS!");
                initBadgeNumTypeSupportAppList();
                NotificationListener.addNotificationsChangedListener(BadgeDataProviderCompatVP.this);
            }
        });
    }

    @Override
    public void registerBadgeSwitchContentObserver() {
        // no-op
    }

    @Override
    public void updateNumberSupportListIfNecessary() {
        boolean isUpdatedFromNotificationCenter = DotUtils.getUpdateFlagFromNotificationCenter();

        if (isUpdatedFromNotificationCenter) {
            LogUtils.i(TAG, "filter out when has update from notificationCenter");
            return;
        }

        mWorker.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "update Number Support List If Necessary!");
                initBadgeNumTypeSupportAppList();
                refreshAllBadgeInfos();
            }
        });

    }

    /**
     * Badge-switch intents are also ignored by onNotificationCenterSettingChange, so switch
     * changes don't alter badge state in this class.
     */
    @Override
    public void updateBadgeSwitch(boolean b, int badgeType) {
        // no-op
    }
}
