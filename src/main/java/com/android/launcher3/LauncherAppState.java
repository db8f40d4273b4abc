/*
 * Builds the one shared launcher state of the process, created lazily through INSTANCE: the grid
 * profile, icon cache, icon provider and model. The constructor connects the model to package
 * events from three sources: a LauncherApps callback, a package update receiver, and an exported
 * receiver whose every intent goes to the model's onBroadcastIntent. The dark-icon and restoring
 * flags read through here are held by the icon cache and the package receiver. The icon-switching
 * flag is the one that lives here.
 */
package com.android.launcher3;

import android.content.Context;

import com.android.launcher3.icons.IconCache;
import com.android.launcher3.util.MainThreadInitializedObject;

/**
 * The process-wide launcher state: the model, the icon cache and the grid profile.
 */
public class LauncherAppState {

    public static final String TAG = "LauncherAppState";

    /**
     * Builds the single instance with the constructor reference the first time get is called with
     * a context.
     */
    public static final MainThreadInitializedObject<LauncherAppState> INSTANCE =
            new MainThreadInitializedObject<>(LauncherAppState::new);

    private final Context mContext;
    private final OplusInvariantDeviceProfile mInvariantDeviceProfile;
    private final IconCache mIconCache;
    private final com.android.launcher3.icons.IconProvider mIconProvider;
    private final OplusLauncherModel mModel;
    private com.android.launcher3.card.cache.CardCache mCardCache;
    private volatile boolean mIsInSwitchingIcon;
    private final com.android.launcher.receiver.PackageUpdateReceiver mPackageUpdateReceiver;

    public static LauncherAppState getInstance(Context context) {
        return INSTANCE.get(context);
    }

    /**
     * Returns the instance only if it already exists, else null, so a worker thread can reach the
     * model without creating it.
     */
    public static LauncherAppState getInstanceNoCreate() {
        return INSTANCE.getNoCreate();
    }

    public static OplusInvariantDeviceProfile getIDP(Context context) {
        return InvariantDeviceProfile.INSTANCE.get(context);
    }

    public LauncherAppState(Context context) {
        mContext = context;
        // The icon cache is built from the profile, so the profile has to be fetched first.
        mInvariantDeviceProfile = getIDP(context);
        mIconCache = new IconCache(mContext, mInvariantDeviceProfile);
        mIconProvider = new com.android.launcher3.icons.IconProvider(mContext);
        // The model gets this object back, so it can reach the context and the icon cache through
        // it.
        mModel = new OplusLauncherModel(mContext, this, mIconCache,
                new OplusAppFilter(mContext), true);
        // The model follows the apps installed, changed and removed.
        android.content.pm.LauncherApps launcherApps =
                mContext.getSystemService(android.content.pm.LauncherApps.class);
        // When the service is missing, no LauncherApps callback is registered and the model hears
        // of package changes only through the receivers below.
        if (launcherApps != null) {
            launcherApps.registerCallback(new PackageCallback(mModel));
        }
        // The package, install and backup restore broadcasts reach the model and its caches.
        mPackageUpdateReceiver =
                new com.android.launcher.receiver.PackageUpdateReceiver(mContext, mModel);
        mPackageUpdateReceiver.registerPackageUpdateReceiver();
        // The broadcasts the model itself handles (locale, user unlock, backup restore...).
        android.content.IntentFilter modelFilter = new android.content.IntentFilter();
        for (String action : new String[] {android.content.Intent.ACTION_LOCALE_CHANGED,
                "oplus.intent.action.MULTI_APP_RENAME", OplusLauncherModel.ROM_UPDATE_CONFIG_SUCCESS,
                "com.oplus.notificationmanager.action.UPDATE_NOTIFICATION_INFO",
                android.content.Intent.ACTION_USER_UNLOCKED,
                "com.oplus.backuprestore.restore_app_start",
                "com.oplus.backuprestore.restore_app_end",
                OplusLauncherModel.UXDESIGN_ACTION_ICON_UPDATED,
                android.app.admin.DevicePolicyManager.ACTION_PROVISIONING_SUCCESSFUL,
                android.app.admin.DevicePolicyManager.ACTION_MANAGED_PROFILE_PROVISIONED,
                OplusLauncherModel.ACTION_COTA_MOUNT_COMPLETED,
                android.content.Intent.ACTION_MANAGED_PROFILE_UNLOCKED,
                OplusLauncherModel.SPLITSCREEN_RUSFILE_CHANGED,
                android.os.PowerManager.ACTION_POWER_SAVE_MODE_CHANGED}) {
            modelFilter.addAction(action);
        }
        // Registered as exported so actions sent by other apps can reach it.
        // LauncherModel.onBroadcastIntent as shown acts only on ACTION_LOCALE_CHANGED.
        mContext.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, android.content.Intent intent) {
                mModel.onBroadcastIntent(intent);
            }
        }, modelFilter, Context.RECEIVER_EXPORTED);
    }

    /** Passes the package events of the launcher apps service on to the model. */
    private static class PackageCallback extends android.content.pm.LauncherApps.Callback {
        private final LauncherModel mModel;

        PackageCallback(LauncherModel model) {
            mModel = model;
        }

        @Override
        public void onPackageRemoved(String packageName, android.os.UserHandle user) {
            mModel.onPackageRemoved(packageName, user);
        }

        @Override
        public void onPackageAdded(String packageName, android.os.UserHandle user) {
            mModel.onPackageAdded(packageName, user);
        }

        @Override
        public void onPackageChanged(String packageName, android.os.UserHandle user) {
            mModel.onPackageChanged(packageName, user);
        }

        @Override
        public void onPackagesAvailable(String[] packageNames, android.os.UserHandle user,
                boolean replacing) {
            // A package that becomes available counts as a change, one call per package; the
            // replacing flag is not looked at here.
            for (String packageName : packageNames) {
                mModel.onPackageChanged(packageName, user);
            }
        }

        @Override
        public void onPackagesUnavailable(String[] packageNames, android.os.UserHandle user,
                boolean replacing) {
            // Unavailability during a replacement is dropped; only packages going away without a
            // replacement are reported as removed.
            if (!replacing) {
                mModel.onPackagesRemoved(user, packageNames);
            }
        }
    }

    /** Binds the super power save launcher to the model, which then reports to it. */
    public OplusLauncherModel setSuperPowerSaveLauncher(
            com.android.launcher.powersave.SuperPowerSaveModeLauncher launcher) {
        // addCallbacks ignores a launcher that is already registered, so calling this twice does
        // not bind it twice. Unlike addCallbacksAndLoad, it starts no load.
        mModel.addCallbacks(launcher);
        return mModel;
    }

    public OplusLauncherModel getModel() {
        return mModel;
    }

    /** The cache of the cards' last shown data, made on first use. */
    public synchronized com.android.launcher3.card.cache.CardCache getCardCache() {
        // The method is synchronized, so two threads making the first call cannot create two
        // caches.
        if (mCardCache == null) {
            mCardCache = new com.android.launcher3.card.cache.CardCache(mContext);
        }
        return mCardCache;
    }

    /** Whether a backup restore is installing apps right now. */
    public boolean isAppRestoring() {
        return mPackageUpdateReceiver.isAppRestoring();
    }

    /** Whether the icons are drawn for the dark theme. */
    public boolean isDarkIconActive() {
        return mIconCache.isDarkIconActive();
    }

    public void setDarkIconActive(boolean active) {
        mIconCache.setDarkIconActive(active);
    }

    /** Whether the icons are being switched to another theme (the next load redraws them). */
    public boolean isInSwitchingIcon() {
        // The flag is volatile, so a write on one thread is seen by readers on other threads
        // without a lock.
        return mIsInSwitchingIcon;
    }

    public void setIsInSwitchingIcon(boolean inSwitchingIcon) {
        mIsInSwitchingIcon = inSwitchingIcon;
    }

    /**
     * After a change of the grid (its change flags): when its columns or rows changed, the model
     * loads and binds again. Returns whether it did.
     */
    public boolean refreshAndReloadLauncherCompat(int hardwareConfigMask) {
        // Only the columns-or-rows bit matters. A mask holding only other change bits returns
        // false with no reload; any mask with that bit set forces a full reload.
        if ((hardwareConfigMask & OplusInvariantDeviceProfile.CHANGE_FLAG_COLUMNS_OR_ROWS) == 0) {
            return false;
        }
        mModel.forceReload();
        return true;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    /** Loads the apps' icons from their packages. */
    public com.android.launcher3.icons.IconProvider getIconProvider() {
        return mIconProvider;
    }

    public Context getContext() {
        return mContext;
    }

    public OplusInvariantDeviceProfile getInvariantDeviceProfile() {
        return mInvariantDeviceProfile;
    }

    /** The monitor of the screen lock state, shared by the app. */
    public com.android.keyguardservice.ScreenLockStateMonitor getScreenLockStateMonitor() {
        // Fetched from its own singleton on each call instead of being kept in a field.
        return com.android.keyguardservice.ScreenLockStateMonitor.getInstance(mContext);
    }
}
