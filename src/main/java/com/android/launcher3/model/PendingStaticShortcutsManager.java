/*
 * Turns a Settings.Secure string of pending static shortcuts (package+id pairs separated by
 * semicolons) into queued home-screen items: for each pair not already in the model's item map, it
 * queries LauncherApps for the manifest shortcut and hands each result to ItemInstallQueue. Entry
 * goes through startOrCreatePendingStaticShortcuts, which switches to a metadata load during
 * restore, or through the no-argument startPendingStaticShortcuts, which resolves the Launcher
 * from LauncherAppState. Without shortcut host permission it re-runs on the model executor up to
 * three times, five seconds apart. An empty setting before setup completes instead registers a
 * focus callback to run again later.
 */
package com.android.launcher3.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.launcher.Launcher;
import com.android.launcher.backup.backrestore.restore.StaticShortcutAddManager;
import com.android.launcher.backup.util.RestoreStateHelper;
import com.android.launcher.guide.side.SideSlipGesturesGuideHelper;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.PatternSyntaxException;

public class PendingStaticShortcutsManager {

    private static final String TAG = "PendingStaticShortcutsManager";

    /**
     * Because retryPendingForNoPermission compares with a post-increment, retries are posted at
     * counts 0, 1 and 2, so three in total; the count is only ever incremented, so this cap spans
     * the singleton's lifetime.
     */
    private static final int MAX_RETRY_TIMES = 3;
    /**
     * Delay in milliseconds passed to postDelayed.
     */
    private static final int RETRY_TIME_INTERVAL = 5 * 1000;

    /**
     * Settings.Secure key holding the pending list; createShortcutQuery writes an empty string to
     * it after each query.
     */
    private static final String KEY_LAUNCHER_STATIC_SHORTCUT = "launcher_pending_static_shortcuts";
    /**
     * Kept as one instance so removeCallbacks can drop an already posted retry; it calls the
     * no-argument variant so the Launcher is looked up again when it fires.
     */
    private final Runnable mRetryPendingRunnable = () -> {
        LogUtils.d(TAG, "mRetryCount=" + this.mRetryCount);
        startPendingStaticShortcuts();
    };

    private int mRetryCount = 0;
    private LauncherApps mLauncherApps;

    private static volatile PendingStaticShortcutsManager mInstance;

    private PendingStaticShortcutsManager() {
    }

    /**
     * Double-checked locking; the volatile field keeps another thread from seeing a half-built
     * instance.
     */
    public static PendingStaticShortcutsManager getInstance() {
        if (mInstance == null) {
            synchronized (PendingStaticShortcutsManager.class) {
                if (mInstance == null) {
                    mInstance = new PendingStaticShortcutsManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns true when the permission is missing, so callers stop on true. It also assigns
     * mLauncherApps, which createShortcutQuery uses, so this must run before any query made with
     * checkPermission false.
     */
    private boolean isHasShortcutHostPermission(Launcher launcher) {
        mLauncherApps = (LauncherApps) launcher.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        if (!mLauncherApps.hasShortcutHostPermission()) {
            LogUtils.d(TAG, "launcher has no shortcut permission");
            retryPendingForNoPermission();
            return true;
        }
        return false;
    }


    private void retryPendingForNoPermission() {
        if (mRetryCount++ < MAX_RETRY_TIMES) {
            // Removing first leaves at most one retry pending on the handler.
            OplusExecutors.getMODEL_EXECUTOR().getHandler().removeCallbacks(mRetryPendingRunnable);
            OplusExecutors.getMODEL_EXECUTOR().getHandler().postDelayed(mRetryPendingRunnable, RETRY_TIME_INTERVAL);
        }
    }


    /**
     * With checkPermission false this relies on mLauncherApps having been set by an earlier
     * permission check.
     */
    public void createShortcutQuery(Launcher launcher, ShortcutKey shortcutKey, boolean checkPermission) {
        if (launcher == null || shortcutKey == null) {
            LogUtils.e(TAG, "createShortcutQuery launcher is null");
            return;
        }
        LogUtils.d(TAG, "createShortcutQuery shortcutKey=" + shortcutKey.getPackageName() + ", " + shortcutKey.getId());

        try {
            if (checkPermission && isHasShortcutHostPermission(launcher)) {
                return;
            }

            LauncherApps.ShortcutQuery querySystem = new LauncherApps.ShortcutQuery();
            querySystem.setPackage(shortcutKey.getPackageName());
            // FLAG_MATCH_MANIFEST limits results to static shortcuts declared in the app manifest,
            // matched here to the single id from the key.
            querySystem.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST);
            querySystem.setShortcutIds(Collections.singletonList(shortcutKey.getId()));

            List<ShortcutInfo> scs = mLauncherApps.getShortcuts(
                    querySystem, Process.myUserHandle());

            if (scs != null) {
                LogUtils.d(TAG, "getShortcuts count:" + scs.size());
                for (ShortcutInfo info : scs) {
                    ItemInstallQueue.INSTANCE.get(launcher).queueItem(info);
                    LogUtils.toFile(TAG, "queue item success. info=" + info);
                }
            } else {
                LogUtils.d(TAG, "getShortcuts is null");
            }

            ContentResolver resolver = launcher.getContentResolver();
            // Blanks the whole pending list, not just this key; a loop in
            // startPendingStaticShortcuts still finishes its remaining entries because it already
            // holds the string it read.
            Settings.Secure.putString(resolver, KEY_LAUNCHER_STATIC_SHORTCUT, "");
        } catch (SecurityException | IllegalStateException e) {
            LogUtils.e(TAG, "create shortcut queue error:" + e);
        }
    }

    /**
     * Registered only when the setting is empty and setup is incomplete; gaining focus re-reads
     * the setting.
     */
    private final Consumer<Boolean> mOnFocusChangeCallback = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean focused) {
            LogUtils.d(TAG, "OnFocusChange focused=" + focused);
            if (focused) {
                startPendingStaticShortcuts();
            }
        }
    };

    public void startOrCreatePendingStaticShortcuts(Launcher launcher, Context context) {
        if (!RestoreStateHelper.isLoadShortcutFromRestore()) {
            startPendingStaticShortcuts(launcher);
        } else {
            StaticShortcutAddManager.loadShortcutFromMetaData(context);
            LogUtils.d(TAG, "The logic of creating shortcuts when moving mobile phones");
        }
    }

    /**
     * pendingStaticShortcut=package1+shortcut1;package2+shortcut2;
     */
    public void startPendingStaticShortcuts() {
        // Does nothing if the app state or its model has not been created yet.
        LauncherAppState instanceNoCreate = LauncherAppState.getInstanceNoCreate();
        if (instanceNoCreate == null || instanceNoCreate.getModel() == null) {
            return;
        }

        Launcher launcher = instanceNoCreate.getModel().getLauncher();
        startPendingStaticShortcuts(launcher);
    }

    private void startPendingStaticShortcuts(Launcher launcher) {
        LogUtils.d(TAG, "startPendingStaticShortcuts");

        if (launcher == null) {
            return;
        }

        ContentResolver resolver = launcher.getContentResolver();
        String staticShortcutStr = Settings.Secure.getString(resolver, KEY_LAUNCHER_STATIC_SHORTCUT);
        if (TextUtils.isEmpty(staticShortcutStr)) {
            LogUtils.d(TAG, "static shortcut is null");

            // The focus callback makes the list be checked again once setup may have written it.
            if (!SideSlipGesturesGuideHelper.isUserSetupComplete(launcher)) {
                LogUtils.d(TAG, "user setup is not complete, retry after launcher is resumed");
                launcher.addOplusOnFocusChangeCallback(mOnFocusChangeCallback);
            }

            return;
        }

        try {
            //无权限的情况下无需操作
            if (isHasShortcutHostPermission(launcher)) {
                return;
            }

            // Example: "a.b+s1;c.d+s2;" splits into "a.b+s1" and "c.d+s2", because split drops
            // trailing empty strings; an empty middle entry, as in ";;", is skipped below.
            String[] staticShortcuts = staticShortcutStr.split(";");
            LogUtils.d(TAG, "startPendingStaticShortcuts find packages count:" + staticShortcuts.length);
            for (String shortcut : staticShortcuts) {
                if (TextUtils.isEmpty(shortcut)) {
                    continue;
                }

                // "+" is escaped because it is a regex metacharacter; "a+b+c" yields three parts
                // and is skipped.
                String[] keys = shortcut.split("\\+");
                if (keys.length != 2) {
                    continue;
                }
                // The key uses UserHandle.CURRENT, while the query itself uses
                // Process.myUserHandle().
                ShortcutKey shortcutKey = new ShortcutKey(keys[0], UserHandle.CURRENT, keys[1]);
                if (!launcher.getModel().isShortcutExistFromItemsIdMap(shortcutKey)) {
                    // Passes false because permission was just checked above and mLauncherApps is
                    // set.
                    createShortcutQuery(launcher, shortcutKey, false);
                } else {
                    LogUtils.d(TAG, "shortcut " + shortcut + " already exist.");
                }
            }

        } catch (PatternSyntaxException | IllegalStateException e) {
            LogUtils.e(TAG, "pending static shortcut error:" + e);
        }
    }

}
