/*
 * Keeps the launcher's badge state: which apps and shortcuts have a dot and how large each badge
 * count is. The state lives in static concurrent maps. The package map is guarded by sLock, and
 * the shortcut map is guarded by its own monitor. Entries are created by multi-app callbacks,
 * counts are read from the badge content provider, and counts are cleared in badge.db directly.
 * Count changes are coalesced on a "badge_loader" worker handler. Dot redraws are then handed to
 * the main executor, which updates the live launcher activity and an optional taskbar listener.
 * getInstance builds one shared BadgeDataProviderCompatVP, and that subclass supplies the abstract
 * settings and badge-type logic.
 */
package com.android.launcher.badge;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.UserHandle;
import android.service.notification.NotificationListenerService;
import android.text.TextUtils;

import com.android.common.multiapp.MultiAppManager;
import com.android.common.util.DebugLogHelper;
import com.android.common.util.DumpPrintHelper;
import com.android.common.util.ExceptionLogger;
import com.android.launcher.BadgeProvider;
import com.android.launcher.Launcher;
import com.android.launcher.LauncherLog;
import com.android.launcher.OplusLauncherAppsCompat;
import com.android.launcher3.WorkspaceHelper;
import com.android.launcher3.card.LauncherCardBadgeManager;
import com.android.launcher3.debug.BadgeRippleVerifyDebug;
import com.android.launcher3.dot.DotMcsDeeplinkInfo;
import com.android.launcher3.dot.DotUtils;
import com.android.launcher3.dot.OplusDotInfo;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.notification.NotificationListener;
import com.android.launcher3.shortcuts.DeepShortcutManager;
import com.android.launcher3.shortcuts.NoBadgeShortcutHelper;
import com.android.launcher3.util.PackageUserKey;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.dispatch.OCDHandler;
import com.oplus.quickstep.utils.TracePrintUtil;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import libcore.io.IoUtils;

/**
 * Receives multi-app package add/remove callbacks and notification change callbacks, and turns
 * both into map updates and dot redraws.
 */
public abstract class BadgeDataProviderCompat
        implements MultiAppManager.MultiAppCallbacks, NotificationListener.NotificationsChangedListener {
    protected static final boolean DEBUG = false;
    protected static final boolean DEBUG_BADGE = LogUtils.isLoggableDebug();
    private static final long DOT_REFRESH_DELAY = 200;
    private static final int INITIAL_CAPACITY = 134;
    private static final int WINDOW_ID = -1;
    /**
     * Main store of dot info, keyed by package and user. Writers and every loop over this map take
     * sLock, so a loop never sees a put or remove made under that lock partway through. Single
     * lookups in getDotInfoForItem and getDotInfoWithoutLock skip the lock and rely on the
     * concurrent map alone.
     */
    public static final ConcurrentHashMap<PackageUserKey, OplusDotInfo> mPackageUserToBadgeInfos = new ConcurrentHashMap<>();
    /**
     * Dot info for shortcuts, keyed by shortcut/user/uid keys. Readers here synchronize on this
     * map object itself rather than on sLock.
     */
    public static final ConcurrentHashMap<DotUtils.ShortCutIdUserUidKey, OplusDotInfo> mShortcutUserToBadgeInfos = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<PackageUserKey, DotMcsDeeplinkInfo> PACKAGE_USER_TO_MCS_DEEPLINK_INFOS = new ConcurrentHashMap<>();
    private static final String TAG = "BadgeDataProviderCompat";
    /**
     * Monitor for compound work on mPackageUserToBadgeInfos. getLock exposes it so the worker
     * runnable in refreshAllBadgeInfos, and any other class, can hold it around multi-step
     * updates.
     */
    private static Object sLock = new Object();
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully constructed instance
     * published by another thread.
     */
    private static volatile BadgeDataProviderCompat sInstance;
    /**
     * Lazily filled by getAppUid with package-manager uids keyed by package name and user id.
     * removeAppUidCacheItem drops an entry so that the next lookup queries the package manager
     * again.
     */
    private final ConcurrentHashMap<PackageUidKey, Integer> mAppUidCache = new ConcurrentHashMap<>(INITIAL_CAPACITY);
    protected Context mContext;
    /**
     * Cached launcher activity, read from main-executor tasks. getLauncherForBadge resets it to
     * null once the activity is finishing or destroyed and replaces it from the activity tracker.
     */
    private volatile Launcher mLauncher;
    /**
     * Optional taskbar hook that receives the same package predicate as the launcher. It stays
     * null until setNotificationListener is called, and while null only the launcher is updated.
     */
    private Consumer<Predicate<PackageUserKey>> mTaskbarNotificationDotsChangeListener;
    protected PackageManager mPackageManager;
    /**
     * Worker that runs the delayed badge-number notifications and the bulk refresh. The
     * constructor always creates it, but callers still check it for null before posting.
     */
    protected Handler mWorker = null;

    /**
     * Implemented by the subclass that getInstance creates. Callers in this class only read the
     * static maps.
     */
    public abstract ConcurrentHashMap<PackageUserKey, OplusDotInfo> getAllOpenBadgeInfo();

    public abstract ConcurrentHashMap<PackageUserKey, OplusDotInfo> getBadgeInfo(List<PackageUserKey> list, Boolean refresh);

    public abstract void initBadgeNumTypeSupportAppList();

    public abstract boolean isFold(String packageName, int uid, String channelId);

    public abstract void onNotificationCenterSettingChange(Intent intent);

    public abstract void onPackageUpdate(String pkgName, UserHandle userHandle);

    public abstract void registerBadgeSwitchContentObserver();

    public abstract void updateBadgeSwitch(boolean z, int badgeType);

    public abstract void updateNumberSupportListIfNecessary();

    public interface BadgeDataCallbacks {
        long generateNewId();
    }

    /**
     * With a null context, mContext and mPackageManager stay null. In that state getAppUid returns
     * -1, the database reads return 0, and listener registration is skipped. The worker is still
     * created either way. Storing the application context keeps a short-lived context from being
     * held by this long-lived object.
     */
    public BadgeDataProviderCompat(Context context) {
        if (context != null) {
            this.mContext = context.getApplicationContext();
            this.mPackageManager = context.getPackageManager();
        }
        this.mWorker = new OCDHandler("badge_loader");
        // Registration happens during construction, so the notification listener is attached as
        // soon as the singleton exists.
        registerNotificationListener();
    }

    /**
     * Double-checked locking: only the first caller's context is used, and contexts passed later
     * are ignored. That first context must be non-null because getApplicationContext is called on
     * it before the constructor's own null check.
     */
    public static BadgeDataProviderCompat getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BadgeDataProviderCompat.class) {
                if (sInstance == null) {
                    sInstance = new BadgeDataProviderCompatVP(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the cached launcher while it is still usable. Otherwise it clears the cache, asks
     * the activity tracker for the created activity, and caches that activity only if it passes
     * the same check. It returns null when no live launcher exists, and callers then skip the
     * launcher update.
     */
    private Launcher getLauncherForBadge() {
        Launcher current = this.mLauncher;
        if (!isLauncherValidForBadge(current)) {
            current = null;
            this.mLauncher = null;
            Launcher newLauncher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
            if (isLauncherValidForBadge(newLauncher)) {
                this.mLauncher = newLauncher;
                current = newLauncher;
            }
        }
        return current;
    }

    public static Object getLock() {
        return sLock;
    }

    /**
     * A launcher counts as usable only when it exists and is neither destroyed nor finishing, so
     * updates never reach an activity that is being torn down.
     */
    private boolean isLauncherValidForBadge(Launcher candidate) {
        return candidate != null && !candidate.isDestroyed() && !candidate.isFinishing();
    }

    /**
     * Runs on the main executor through postOnBadgeInfoChanged. A shortcut key refreshes only
     * workspace shortcut dots. Any other key refreshes launcher dots and then the taskbar
     * listener. Each predicate matches only keys equal to the changed one, so only that entry
     * redraws.
     */
    private void applyPostOnBadgeInfoChanged(PackageUserKey packageUserKey) {
        Launcher current = getLauncherForBadge();
        if (packageUserKey == null || current == null) {
            LogUtils.w("Badge", TAG, "postOnBadgeInfoChanged. packageUserKey or launcher = null");
            return;
        }
        if (packageUserKey instanceof DotUtils.ShortCutIdUserUidKey) {
            LogUtils.d("Badge", TAG, "delete a shortcut sbn");
            WorkspaceHelper.updateNotificationDotsForShortcut(current, obj -> packageUserKey.equals(obj));
        } else {
            current.updateNotificationDots(obj -> packageUserKey.equals(obj));
            Consumer<Predicate<PackageUserKey>> consumer = this.mTaskbarNotificationDotsChangeListener;
            if (consumer != null) {
                consumer.accept(obj -> packageUserKey.equals(obj));
            }
        }
    }

    /**
     * Runs on the worker after the coalescing delay chosen in updateAppBadgeNum. It first tells
     * the card badge manager about the new dot info and then schedules the dot redraw on the main
     * thread. forceUpdate is only logged here.
     */
    private void applyUpdateAppBadgeNumDelayed(int badgeNumber, boolean forceUpdate, DotUtils.PackageUserUidKey packageUserKey, OplusDotInfo oplusDotInfo) {
        DebugLogHelper.logCountAndFlag("updateAppBadgeNum: newCount = ", ", forceUpdate: ", TAG, badgeNumber, forceUpdate);
        LauncherCardBadgeManager.INSTANCE.notifyBadgeChange(packageUserKey, oplusDotInfo);
        updateNotificationDots(packageUserKey::equals);
    }

    /**
     * Shortcut counterpart of applyUpdateAppBadgeNumDelayed. It sends no card-manager notification
     * and only redraws shortcut dots.
     */
    private void applyUpdateAppBadgeNumForShortcutDelayed(int badgeNumber, DotUtils.ShortCutIdUserUidKey packageUserKey) {
        LogUtils.d("Badge", TAG, "updateAppBadgeNum: newCount = " + badgeNumber);
        updateNotificationDotsForShortcut(packageUserKey::equals);
    }

    /**
     * Used after the 200 ms animation delay. It does what applyNotificationDotsLogged does but
     * writes no log. The taskbar listener still receives the predicate when no launcher is
     * available.
     */
    private void applyNotificationDotsSilently(Predicate<PackageUserKey> predicate) {
        Launcher current = getLauncherForBadge();
        if (current != null) {
            current.updateNotificationDots(predicate);
        }
        Consumer<Predicate<PackageUserKey>> consumer = this.mTaskbarNotificationDotsChangeListener;
        if (consumer != null) {
            consumer.accept(predicate);
        }
    }

    /**
     * Used when no window animation is running. A missing launcher is logged as an error, but the
     * taskbar listener is still notified.
     */
    private void applyNotificationDotsLogged(Predicate<PackageUserKey> predicate) {
        Launcher current = getLauncherForBadge();
        if (current != null) {
            LogUtils.i(TAG, "updateNotificationDots");
            current.updateNotificationDots(predicate);
        } else {
            LogUtils.e(TAG, "updateNotificationDots launcher == null");
        }
        Consumer<Predicate<PackageUserKey>> consumer = this.mTaskbarNotificationDotsChangeListener;
        if (consumer != null) {
            consumer.accept(predicate);
        }
    }

    /**
     * Delayed shortcut path taken during window animations. Shortcut dots are updated only on the
     * launcher workspace, and the taskbar listener is not involved.
     */
    private void applyShortcutDotsSilently(Predicate<DotUtils.ShortCutIdUserUidKey> predicate) {
        Launcher current = getLauncherForBadge();
        if (current != null) {
            WorkspaceHelper.updateNotificationDotsForShortcut(current, predicate);
        }
    }

    /**
     * Immediate shortcut path. It updates workspace shortcut dots only when a live launcher
     * exists.
     */
    private void applyNotificationDotsForShortcut(Predicate<DotUtils.ShortCutIdUserUidKey> predicate) {
        Launcher current = getLauncherForBadge();
        if (current != null) {
            WorkspaceHelper.updateNotificationDotsForShortcut(current, predicate);
        }
    }

    /**
     * Registers a NotificationListener as a system service for the current user. The listener runs
     * under a component built from this app's package name and the runtime subclass's canonical
     * name. Any exception is logged and swallowed, so construction still succeeds.
     */
    private void registerNotificationListener() {
        LogUtils.d("Badge", TAG, "registerNotificationListener start...");
        try {
            NotificationListenerService listenerService = new NotificationListener();
            Context context = this.mContext;
            if (context != null) {
                listenerService.registerAsSystemService(context, new ComponentName(this.mContext.getPackageName(), getClass().getCanonicalName()), ActivityManager.getCurrentUser());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Cannot register listener", e);
        }
    }

    /**
     * Replaces any earlier listener. Passing null turns off taskbar forwarding.
     */
    public void setNotificationListener(Consumer<Predicate<PackageUserKey>> listener) {
        this.mTaskbarNotificationDotsChangeListener = listener;
    }

    /**
     * After removal, the next getAppUid call for this package and user queries the package manager
     * again instead of returning the cached uid.
     */
    public void removeAppUidCacheItem(PackageUidKey packageUidKey) {
        LogUtils.i(TAG, "AppUidCache--removeAppUidCacheItem: " + packageUidKey);
        this.mAppUidCache.remove(packageUidKey);
    }

    /**
     * Removes the entry under sLock so that no loop holding the lock sees it disappear midway. A
     * null key is ignored.
     */
    public static void removeSingleItemInBadgeInfos(PackageUserKey packageUserKey) {
        if (packageUserKey != null) {
            synchronized (sLock) {
                mPackageUserToBadgeInfos.remove(packageUserKey);
            }
        }
    }

    /**
     * Holds sLock for the whole loop so entries cannot be added or removed by lock holders while
     * they are being logged.
     */
    private static void dumpAllBadgeInfoPackages() {
        synchronized (sLock) {
            LogUtils.d("Badge", TAG, "dumpAllBadgeInfoPackages, badge info package total size = " + mPackageUserToBadgeInfos.size());
            for (Map.Entry<PackageUserKey, OplusDotInfo> entry : mPackageUserToBadgeInfos.entrySet()) {
                PackageUserKey key = entry.getKey();
                OplusDotInfo value = entry.getValue();
                LogUtils.d("Badge", TAG, "key: " + key + ", " + value.toString());
            }
        }
    }

    /**
     * Returns -1 for a missing package manager, an empty package name, or a package unknown for
     * that user. Only successful lookups are cached, so a failing package is queried again on
     * every call. Example: the first call for a package under user 10 asks the package manager and
     * stores its uid, and the second call returns that uid from mAppUidCache.
     */
    public int getAppUid(PackageManager pm, String packageName, int userId) {
        if (pm == null || TextUtils.isEmpty(packageName)) {
            return -1;
        }
        PackageUidKey packageUidKey = new PackageUidKey(packageName, userId);
        Integer uid = this.mAppUidCache.get(packageUidKey);
        if (uid != null) {
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "AppUidCache-- hit and packageUidKey is: " + packageUidKey + ", value is : " + uid);
            }
            return uid.intValue();
        }
        try {
            int appUid = pm.getPackageUidAsUser(packageName, userId);
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "AppUidCache--update : " + packageUidKey + ", appUid = " + appUid);
            }
            this.mAppUidCache.put(packageUidKey, Integer.valueOf(appUid));
            return appUid;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Does nothing while the ripple-verify debug flag is on. If a window animation is running at
     * call time, the redraw is posted 200 ms later on the main handler; the animation is not
     * checked again when it runs. Otherwise it is submitted to the main executor right away.
     */
    public void updateNotificationDots(Predicate<PackageUserKey> updatedBadges) {
        if (BadgeRippleVerifyDebug.ENABLED) {
            return;
        }
        if (TracePrintUtil.isWindowAnimating(-1)) {
            LogUtils.i(TAG, "delay when window anim is running! ");
            Executors.MAIN_EXECUTOR.getHandler().postDelayed(() -> applyNotificationDotsSilently(updatedBadges), 200);
        } else {
            Executors.MAIN_EXECUTOR.submit(() -> applyNotificationDotsLogged(updatedBadges));
        }
    }

    /**
     * Same scheduling as updateNotificationDots, but the predicate selects shortcut keys and only
     * workspace shortcut dots are redrawn.
     */
    public void updateNotificationDotsForShortcut(Predicate<DotUtils.ShortCutIdUserUidKey> updatedBadges) {
        if (BadgeRippleVerifyDebug.ENABLED) {
            return;
        }
        if (TracePrintUtil.isWindowAnimating(-1)) {
            Executors.MAIN_EXECUTOR.getHandler().postDelayed(() -> applyShortcutDotsSilently(updatedBadges), 200);
        } else {
            Executors.MAIN_EXECUTOR.submit(() -> applyNotificationDotsForShortcut(updatedBadges));
        }
    }

    /**
     * Acts only for packages in the badge support list and a non-null user. It looks up the
     * clone's uid and builds a key whose user handle is resolved through MultiAppManager. It then
     * stores a new dot info under sLock. An existing entry with an equal key is replaced, so its
     * count is reset.
     */
    @Override
    public void onMultiPackageAdded(String packageName, UserHandle userHandle) {
        if (DotUtils.isPackageInBadgeSupportList(packageName) && userHandle != null) {
            int multiUid = getAppUid(this.mPackageManager, packageName, userHandle.getIdentifier());
            DotUtils.PackageUserUidKey packageUserUidKey = new DotUtils.PackageUserUidKey(packageName, MultiAppManager.getInstance().getUserHandleById(userHandle.getIdentifier()), multiUid);
            LogUtils.d("Badge", TAG, BadgeLogText.concat("onMultiPackageAdded -- add multiApp packageName = ", multiUid, packageName, ", multiUid = "));
            OplusDotInfo oplusDotInfo = new OplusDotInfo(1, 0, DotUtils.isPkgOutsideWhiteList(packageName));
            synchronized (sLock) {
                mPackageUserToBadgeInfos.put(packageUserUidKey, oplusDotInfo);
            }
        }
    }

    @Override
    public void onMultiPackageRemoved(String packageName, UserHandle userHandle) {
        // Removes at most one entry: the first key whose package matches and whose user is a
        // multi-app user. The break ends the scan after that removal. userHandle plays no part in
        // choosing the map entry.
        synchronized (sLock) {
            Iterator<PackageUserKey> iterator = mPackageUserToBadgeInfos.keySet().iterator();
            while (iterator.hasNext()) {
                PackageUserKey packageUserKey = iterator.next();
                if (packageUserKey != null && MultiAppManager.getInstance().isMultiAppUserId(packageUserKey.mUser.getIdentifier()) && TextUtils.equals(packageUserKey.mPackageName, packageName)) {
                    iterator.remove();
                    break;
                }
            }
        }
        // Also deletes the clone's stored rows from badge.db, without notifying the card manager
        // or redrawing dots.
        if (userHandle != null) {
            clearBadgeNumberForPackageUser(this.mContext, new PackageUserKey(packageName, MultiAppManager.getInstance().getUserHandleById(userHandle.getIdentifier())), false);
        }
    }

    /**
     * Zeroes the in-memory count under sLock but keeps the map entry, then deletes the
     * package/user rows from the badge table. Nothing is written when context is null, but the
     * in-memory count is still zeroed. Notifications are sent only when sendBroadcast is true.
     */
    public void clearBadgeNumberForPackageUser(Context context, PackageUserKey packageUserKey, boolean sendBroadcast) {
        LogUtils.d("Badge", TAG, "clearBadgeNumberForPackageUser -- packageUser = " + packageUserKey);
        if (packageUserKey != null) {
            synchronized (sLock) {
                OplusDotInfo oplusDotInfo = mPackageUserToBadgeInfos.get(packageUserKey);
                if (oplusDotInfo != null) {
                    oplusDotInfo.setNumberCount(0);
                }
            }
            if (context != null) {
                String packageName = packageUserKey.mPackageName;
                UserHandle user = packageUserKey.mUser;
                SQLiteDatabase database = null;
                try {
                    // The file is opened directly with SQLiteDatabase rather than through
                    // BadgeProvider, so no content-provider change notification is involved.
                    String databasePath = context.getDatabasePath("badge.db").getPath();
                    String selection = "app_package_name=? AND user_id=?";
                    String[] selectionArgs = {packageName, "" + user.getIdentifier()};
                    // Flag 0 is SQLiteDatabase.OPEN_READWRITE, which the delete below requires.
                    database = SQLiteDatabase.openDatabase(databasePath, null, 0);
                    database.beginTransaction();
                    database.delete("badge", selection, selectionArgs);
                    // Marks the transaction successful so that endTransaction commits the delete
                    // instead of rolling it back.
                    database.setTransactionSuccessful();
                    LogUtils.d("Badge", TAG, "clearBadgeNumberForPackageUser --  success packageUser = " + packageUserKey + ", needUpdate = " + sendBroadcast);
                    // Card and dot notifications go out after the delete is marked successful.
                    // They report the dot info whose count was just set to 0.
                    if (sendBroadcast) {
                        LauncherCardBadgeManager badgeManager = LauncherCardBadgeManager.INSTANCE;
                        badgeManager.notifyBadgeChange(packageUserKey, mPackageUserToBadgeInfos.get(packageUserKey));
                        postOnBadgeInfoChanged(packageUserKey);
                    }
                    // Ends the transaction and closes the database on the normal path. The two
                    // catch blocks below repeat this cleanup, so every path releases the database,
                    // and a Throwable is rethrown only after cleanup.
                    if (database != null) {
                        try {
                            database.endTransaction();
                            database.close();
                        } catch (Exception e) {
                            ExceptionLogger.logWithMessage("clearBadgeNumberForPackageUser e = ", TAG, e);
                        }
                    }
                } catch (Exception e2) {
                    LogUtils.e(TAG, "clearBadgeNumberForPackageUser --- e = " + e2);
                    if (database != null) {
                        try {
                            database.endTransaction();
                            database.close();
                        } catch (Exception e3) {
                            ExceptionLogger.logWithMessage("clearBadgeNumberForPackageUser e = ", TAG, e3);
                        }
                    }
                } catch (Throwable th) {
                    if (database != null) {
                        try {
                            database.endTransaction();
                            database.close();
                        } catch (Exception e4) {
                            ExceptionLogger.logWithMessage("clearBadgeNumberForPackageUser e = ", TAG, e4);
                        }
                    }
                    throw th;
                }
            }
        }
    }

    /**
     * Clears badges only for removed apps whose package is no longer enabled for that app's user,
     * and it never sends notifications. An app whose package is still enabled for its user keeps
     * its stored count.
     */
    public void clearBadgeNumberForAppInfo(Context context, ArrayList<AppInfo> removedApps) {
        LogUtils.d("Badge", TAG, "clearBadgeNumberForAppInfo removedApps = " + removedApps);
        if (removedApps != null) {
            Iterator<AppInfo> it = removedApps.iterator();
            while (it.hasNext()) {
                AppInfo app = it.next();
                String packageName = app.componentName.getPackageName();
                if (!TextUtils.isEmpty(packageName) && !OplusLauncherAppsCompat.getInstance(this.mContext).isPackageEnabledForProfile(packageName, app.user)) {
                    clearBadgeNumberForPackageUser(context, PackageUserKey.fromItemInfo(app), false);
                }
            }
        }
    }

    /**
     * Queries the badge content provider for app_badge_count rows that match the package and the
     * key's user id, and reads only the first row. It returns 0 when the context, key or package
     * name is missing, when no row matches, or when the query throws. The cursor is closed in
     * finally on every path.
     */
    public int getBadgeNumberFromDataBase(PackageUserKey packageUserKey) {
        Cursor cursor = null;
        int badgeCount = 0;
        if (this.mContext == null || packageUserKey == null || TextUtils.isEmpty(packageUserKey.mPackageName)) {
            LogUtils.w("Badge", TAG, "getBadgeNumberFromDataBase  mContext = " + this.mContext + ", packageUserKey = " + packageUserKey);
            return 0;
        }
        try {
            Uri uri = BadgeProvider.BadgeItems.CONTENT_URI;
            String[] projection = {"app_badge_count"};
            String selection = "app_package_name=? AND user_id=?";
            String[] selectionArgs = {packageUserKey.mPackageName, "" + packageUserKey.mUser.getIdentifier()};
            cursor = this.mContext.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                int countIndex = cursor.getColumnIndex("app_badge_count");
                if (cursor.moveToNext()) {
                    badgeCount = cursor.getInt(countIndex);
                }
            }
        } catch (CursorIndexOutOfBoundsException e) {
            LogUtils.w(TAG, "Got CursorIndexOutOfBoundsException while getBadgeNumberFromDataBase.");
        } catch (Exception e2) {
            LogUtils.e(TAG, "getBadgeNumberFromDataBase --- e = " + e2);
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        LogUtils.d("Badge", TAG, "getBadgeNumberFromDataBase, key = " + packageUserKey + ", count = " + badgeCount);
        return badgeCount;
    }

    /**
     * Unlike getBadgeNumberFromDataBase, this filters by package name alone, so the key's user and
     * uid do not narrow the match. If several users have rows, the first row returned decides the
     * count.
     */
    public int getBadgeNumberFromDataBaseForShortcut(DotUtils.ShortCutIdUserUidKey packageUserKey) {
        Cursor cursor = null;
        int badgeCount = 0;
        if (this.mContext == null || packageUserKey == null || TextUtils.isEmpty(packageUserKey.mPackageName)) {
            LogUtils.i("Badge", TAG, "getBadgeNumberFromDataBase  mContext = " + this.mContext + ", packageUserKey = " + packageUserKey);
            return 0;
        }
        try {
            Uri uri = BadgeProvider.BadgeItems.CONTENT_URI;
            String[] projection = {"app_badge_count"};
            String selection = "app_package_name=?";
            String[] selectionArgs = {packageUserKey.mPackageName};
            cursor = this.mContext.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                int countIndex = cursor.getColumnIndex("app_badge_count");
                if (cursor.moveToNext()) {
                    badgeCount = cursor.getInt(countIndex);
                    LogUtils.d(TAG, "get shortcut count " + badgeCount);
                }
            }
        } catch (CursorIndexOutOfBoundsException e) {
            LogUtils.w(TAG, "Got CursorIndexOutOfBoundsException while getBadgeNumberFromDataBase.");
        } catch (Exception e2) {
            LogUtils.e(TAG, "getBadgeNumberFromDataBase --- e = " + e2);
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        LogUtils.d("Badge", TAG, "getBadgeNumberFromDataBase, key = " + packageUserKey + ", count = " + badgeCount);
        return badgeCount;
    }

    /**
     * Hands the redraw to the main executor because applyPostOnBadgeInfoChanged touches launcher
     * views.
     */
    public void postOnBadgeInfoChanged(PackageUserKey packageUserKey) {
        Executors.MAIN_EXECUTOR.submit(() -> applyPostOnBadgeInfoChanged(packageUserKey));
    }

    /**
     * A lookup without the lock. It returns null when the item type does not support dots or no
     * key can be built from the item.
     */
    public OplusDotInfo getDotInfoForItem(ItemInfo itemInfo) {
        PackageUserKey key;
        if (DeepShortcutManager.supportsDotInfo(itemInfo) && (key = PackageUserKey.fromItemInfo(itemInfo)) != null) {
            return mPackageUserToBadgeInfos.get(key);
        }
        return null;
    }

    /**
     * Holds the shortcut map's monitor for the whole lookup. Items that pass the
     * NoBadgeShortcutHelper market-shortcut check are looked up in the package map by package/user
     * key. All other items are looked up in the shortcut map. The debug log is written only when a
     * dot exists and debug logging is on.
     */
    public OplusDotInfo getDotInfoForShortCutItem(ItemInfo itemInfo) {
        synchronized (mShortcutUserToBadgeInfos) {
            if (NoBadgeShortcutHelper.INSTANCE.isHeytapMarketShortcutItem(itemInfo)) {
                PackageUserKey key = PackageUserKey.fromItemInfo(itemInfo);
                if (key != null) {
                    return mPackageUserToBadgeInfos.get(key);
                }
                return null;
            }
            DotUtils.ShortCutIdUserUidKey shortcutUserKey = DotUtils.ShortCutIdUserUidKey.fromItemInfo(itemInfo);
            if (shortcutUserKey != null) {
                OplusDotInfo dotInfo = mShortcutUserToBadgeInfos.get(shortcutUserKey);
                if (!(mShortcutUserToBadgeInfos.isEmpty() || dotInfo == null || !LogUtils.isLoggableDebug())) {
                    LogUtils.d("Badge", TAG, "mShortcutUserToBadgeInfos is :" + mShortcutUserToBadgeInfos + " shortcutUserKey: " + shortcutUserKey + " OplusDotInfo is :" + dotInfo);
                }
                return dotInfo;
            }
            return null;
        }
    }

    /**
     * Writes each package entry as the prefix, four spaces, the key, "--" and the dot info,
     * holding sLock so that the printed set stays stable. A null writer prints nothing.
     */
    public static void dumpBadgeDotInfo(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        if (writer != null) {
            DumpPrintHelper.printHeader(prefix, "BadgeDotInfo: ", writer);
            synchronized (sLock) {
                for (Map.Entry<PackageUserKey, OplusDotInfo> entry : mPackageUserToBadgeInfos.entrySet()) {
                    PackageUserKey packageUser = entry.getKey();
                    OplusDotInfo badgeInfo = entry.getValue();
                    writer.println(prefix + "    " + packageUser + "--" + badgeInfo);
                }
            }
        }
    }

    /**
     * Does nothing when the debug flag is on or no worker exists. On the worker, it holds sLock
     * and visits every entry. An entry that shows numbers gets its count reloaded from the
     * provider; any other entry gets 0. Each key then gets its own dot redraw. The provider
     * queries run while the lock is held, so other sLock users wait for the whole pass.
     */
    public void refreshAllBadgeInfos() {
        if (BadgeRippleVerifyDebug.ENABLED) {
            return;
        }
        if (this.mWorker == null) {
            LogUtils.w("Badge", TAG, "refreshBadgeNumberInfo mWorker = null");
        } else {
            this.mWorker.post(new Runnable() {
                @Override
                public void run() {
                    ConcurrentHashMap<PackageUserKey, OplusDotInfo> tempBadgeInfos = BadgeDataProviderCompat.mPackageUserToBadgeInfos;
                    LogUtils.d("Badge", BadgeDataProviderCompat.TAG, "refreshAllBadgeInfos, size = " + tempBadgeInfos.size());
                    synchronized (BadgeDataProviderCompat.getLock()) {
                        for (Map.Entry<PackageUserKey, OplusDotInfo> entry : tempBadgeInfos.entrySet()) {
                            PackageUserKey packageUserKey = entry.getKey();
                            OplusDotInfo oplusDotInfo = entry.getValue();
                            if (oplusDotInfo.showBadgeNumber()) {
                                oplusDotInfo.setNumberCount(BadgeDataProviderCompat.this.getBadgeNumberFromDataBase(packageUserKey));
                            } else {
                                oplusDotInfo.setNumberCount(0);
                            }
                            BadgeDataProviderCompat.this.postOnBadgeInfoChanged(packageUserKey);
                        }
                    }
                }
            });
        }
    }

    /**
     * Stops early for an empty package name or when no dot info matches the key. Number-type dots
     * have their count capped at 1000, so 1500 becomes 1000, and every other type stores 0. Work
     * is done only when the capped count differs from the stored one or forceUpdate is set. The
     * new count is stored immediately; only the card and dot notifications wait on the worker.
     */
    public void updateAppBadgeNum(String packageName, int badgeNumber, UserHandle user, boolean forceUpdate, int uid) {
        if (TextUtils.isEmpty(packageName)) {
            LogUtils.i("Badge", TAG, "updateAppBadgeNum packageName = null");
            return;
        }
        DotUtils.PackageUserUidKey badgeKey = new DotUtils.PackageUserUidKey(packageName, user, uid);
        OplusDotInfo oplusDotInfo = getDotInfo(badgeKey);
        LogUtils.toFile(TAG, "updateAppBadgeNum -- dotInfo = " + oplusDotInfo + ", key = " + badgeKey);
        if (oplusDotInfo == null) {
            LogUtils.w("Badge", TAG, "no supported badge number type! key = " + badgeKey);
            return;
        }
        int badgeNumberForBadgeShowing;
        int oldNumberCount = oplusDotInfo.getNumberCount();
        if (oplusDotInfo.showBadgeNumber()) {
            badgeNumberForBadgeShowing = Math.min(badgeNumber, 1000);
        } else {
            LogUtils.d("Badge", TAG, androidx.fragment.app.LineBuildersAndCentering.lineWithValue("updateAppBadgeNum --- shortcut don't show number badge, packageName = ", packageName, ", badgeType = ").append(oplusDotInfo.getBadgeType()).toString());
            badgeNumberForBadgeShowing = 0;
        }
        if (oldNumberCount != badgeNumberForBadgeShowing || forceUpdate) {
            oplusDotInfo.setNumberCount(badgeNumberForBadgeShowing);
            // The dot info's own object is the handler token, so each dot has at most one pending
            // notification. When it is null, the count is already saved but no notification is
            // scheduled.
            Object obj = oplusDotInfo.getObject();
            if (oplusDotInfo.getObject() == null) {
                LogUtils.i("Badge", TAG, "updateAppBadgeNum. obj = null, So return. packageName = " + packageName);
                return;
            }
            if (this.mWorker != null) {
                // Cancels any notification still pending for this dot, so a burst of updates
                // delivers only the latest count.
                this.mWorker.removeCallbacksAndMessages(obj);
            }
            long curTime = System.currentTimeMillis();
            // Updates arriving within 800 ms of the last one are delayed to coalesce them
            int delayTime = curTime - oplusDotInfo.getLastUpdateNumberCountTime() < 800 ? 800 : 0;
            LauncherLog.debugWithInt("updateAppBadgeNum -- delayTime = ", delayTime, "Badge", TAG);
            if (this.mWorker != null) {
                // Posting with the same token lets the next call's removeCallbacksAndMessages
                // cancel this runnable. Example: updates at t=0 and t=300 ms; the second gets an
                // 800 ms delay and cancels the first if it has not run yet.
                this.mWorker.postDelayed(() -> applyUpdateAppBadgeNumDelayed(badgeNumberForBadgeShowing, forceUpdate, badgeKey, oplusDotInfo), obj, delayTime);
            }
            // The timestamp records when the update was scheduled, not when it runs, so the next
            // call measures its 800 ms window from here.
            oplusDotInfo.setLastUpdateNumberCountTime(curTime);
        }
    }

    /**
     * Shortcut counterpart of updateAppBadgeNum. It looks the key up in the shortcut map, has no
     * forceUpdate, and so acts only when the capped count actually changes.
     */
    public void updateAppBadgeNumForShortcut(String packageName, int badgeNumber, UserHandle user, int uid) {
        if (TextUtils.isEmpty(packageName)) {
            LogUtils.i("Badge", TAG, "updateAppBadgeNum packageName = null");
            return;
        }
        DotUtils.ShortCutIdUserUidKey badgeKey = new DotUtils.ShortCutIdUserUidKey(packageName, user, uid);
        OplusDotInfo oplusDotInfo = getDotInfoForShortcut(badgeKey);
        LogUtils.d("Badge", TAG, "updateAppBadgeNum -- dotInfo = " + oplusDotInfo);
        if (oplusDotInfo == null) {
            LogUtils.i("Badge", TAG, "no supported badge number type! key = " + badgeKey);
            return;
        }
        int badgeNumberForBadgeShowing;
        int oldNumberCount = oplusDotInfo.getNumberCount();
        if (oplusDotInfo.showBadgeNumber()) {
            badgeNumberForBadgeShowing = Math.min(badgeNumber, 1000);
        } else {
            LogUtils.d("Badge", TAG, androidx.fragment.app.LineBuildersAndCentering.lineWithValue("updateAppBadgeNum --- shortcut don't show number badge, packageName = ", packageName, ", badgeType = ").append(oplusDotInfo.getBadgeType()).toString());
            badgeNumberForBadgeShowing = 0;
        }
        if (oldNumberCount != badgeNumberForBadgeShowing) {
            oplusDotInfo.setNumberCount(badgeNumberForBadgeShowing);
            Object obj = oplusDotInfo.getObject();
            if (oplusDotInfo.getObject() == null) {
                LogUtils.i("Badge", TAG, "updateAppBadgeNum. obj = null, So return. packageName = " + packageName);
                return;
            }
            if (this.mWorker != null) {
                this.mWorker.removeCallbacksAndMessages(obj);
            }
            long curTime = System.currentTimeMillis();
            // Updates arriving within 800 ms of the last one are delayed to coalesce them
            long delayTime = curTime - oplusDotInfo.getLastUpdateNumberCountTime() < 800 ? 800 : 0;
            if (this.mWorker != null) {
                // The same token-based cancel-and-repost as the app path. Only the latest count
                // triggers a shortcut redraw.
                this.mWorker.postDelayed(() -> applyUpdateAppBadgeNumForShortcutDelayed(badgeNumberForBadgeShowing, badgeKey), obj, (int) delayTime);
            }
            oplusDotInfo.setLastUpdateNumberCountTime(curTime);
        }
    }

    /**
     * Locked single lookup. A null key returns null instead of reaching the map.
     */
    public static OplusDotInfo getDotInfo(PackageUserKey packageUserKey) {
        if (packageUserKey == null) {
            LogUtils.d("Badge", TAG, "getDotInfo -- packageUserKey is null!");
            return null;
        }
        synchronized (sLock) {
            return mPackageUserToBadgeInfos.get(packageUserKey);
        }
    }

    /**
     * Synchronizes on the shortcut map, matching getDotInfoForShortCutItem, rather than on sLock.
     */
    public static OplusDotInfo getDotInfoForShortcut(DotUtils.ShortCutIdUserUidKey shortCutIdUserUidKey) {
        if (shortCutIdUserUidKey == null) {
            LogUtils.d("Badge", TAG, "getDotInfo -- packageUserKey is null!");
            return null;
        }
        synchronized (mShortcutUserToBadgeInfos) {
            return mShortcutUserToBadgeInfos.get(shortCutIdUserUidKey);
        }
    }

    /**
     * Same as getDotInfo but without sLock. Only the concurrent map's own guarantees apply to this
     * single read.
     */
    public static OplusDotInfo getDotInfoWithoutLock(PackageUserKey packageUserKey) {
        if (packageUserKey == null) {
            LogUtils.d("Badge", TAG, "getDotInfo -- packageUserKey is null!");
            return null;
        }
        return mPackageUserToBadgeInfos.get(packageUserKey);
    }

    /**
     * Returns null for an empty name. Otherwise it returns a new list, possibly empty, of the dot
     * info for that package across all users, collected under sLock. The list is detached from the
     * map, but its elements are the shared dot info objects.
     */
    public static ArrayList<OplusDotInfo> getBadgeInfoList(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            LogUtils.i("Badge", TAG, "getBadgeInfoList. packageName = null");
            return null;
        }
        synchronized (sLock) {
            ArrayList<OplusDotInfo> oplusDotInfoList = new ArrayList<>();
            Iterator<Map.Entry<PackageUserKey, OplusDotInfo>> iterator = mPackageUserToBadgeInfos.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<PackageUserKey, OplusDotInfo> next = iterator.next();
                if (packageName.equals(next.getKey().mPackageName)) {
                    oplusDotInfoList.add(next.getValue());
                }
            }
            return oplusDotInfoList;
        }
    }

    /**
     * Key for mAppUidCache. The hash is computed once in the constructor because both fields are
     * final. The constructor parameter named uid is stored as mUserID, and getAppUid passes a user
     * id into it.
     */
    public static class PackageUidKey {
        private final int mHashCode;
        public final String mPkgName;
        public final int mUserID;

        public PackageUidKey(String packageName, int uid) {
            this.mPkgName = packageName;
            this.mUserID = uid;
            this.mHashCode = Arrays.hashCode(new Object[]{packageName, Integer.valueOf(uid)});
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PackageUidKey)) {
                return false;
            }
            PackageUidKey other = (PackageUidKey) o;
            // Compares the package name first, so the package name must be non-null. getAppUid
            // rejects null and empty names before it builds a key.
            return other.mPkgName.equals(this.mPkgName) && other.mUserID == this.mUserID;
        }

        @Override
        public int hashCode() {
            return this.mHashCode;
        }

        @Override
        public String toString() {
            // Renders package and user id joined by "#", for example "com.example#10" for user 10.
            return this.mPkgName + "#" + this.mUserID;
        }
    }
}
