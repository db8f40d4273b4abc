/*
 * Overrides the base loader's run with a load for super power save mode. run resolves the
 * launchable activities of each user once into a map that every later step reads. It then clears
 * icon caches, judges whether themed icons sit on bright backgrounds, updates default apps, builds
 * and binds the desktop apps from the saved workspace records, and rebuilds the all-apps list so
 * that apps already on the desktop reuse the same item object. All steps share one loader
 * transaction, and the power-save results object is told init has finished on every exit.
 */
package com.android.launcher.powersave;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.android.common.config.Constants;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.NewUpdatedAppsManager;
import com.android.launcher.powersave.model.SuperPowerSaveItemInfo;
import com.android.launcher.powersave.model.SuperPowerSaveModelItemInfo;
import com.android.launcher.powersave.utils.SuperPowerComponentCompat;
import com.android.launcher.powersave.utils.SuperPowerSaveUtils;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.theme.OplusUIEngine;
import com.android.launcher3.AppFilter;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusAppFilter;
import com.android.launcher3.OplusLauncherModel;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.LoaderResults;
import com.android.launcher3.model.LoaderTask;
import com.android.launcher3.model.ModelDelegate;
import com.android.launcher3.model.OplusSuperPowerSaveLoaderResults;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.PackageManagerHelper;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import kotlin.Triple;

/**
 * Loader task for the super power save mode.
 */
public class SuperPowerSaveModeLoaderTask extends LoaderTask {

    /**
     * Density argument passed to LauncherActivityInfo.getIcon when sampling icons for brightness.
     */
    private static final int DEFAULT_DENSITY = 3;

    /**
     * Packages whose icons are sampled to judge background brightness; filled in the static block
     * below.
     */
    private static final String[] DEFAULT_BITMAP_RATIO_PKG;
    // If the ratio is greater than 70%, this background is considered bright and is treated as the background of the icon.
    private static final int BRIGHT_BACKGOUND_RATIO_PERCENT = 70;

    /**
     * Taken from the model at the start of run; stays null when the model is null or has no
     * manager.
     */
    private NewUpdatedAppsManager mNewUpdatedAppsManager = null;

    /**
     * Built by loadDesktopApps and bound as the desktop; loadAllApps reuses these same objects for
     * matching components.
     */
    private ArrayList<AppInfo> mDesktopList = new ArrayList<>();

    /**
     * Brightness ratio per package. Keyed by package only, so the same package seen under another
     * user overwrites the earlier ratio instead of adding one.
     */
    private HashMap<String, Float> mBitmapRatioHashMap = new HashMap<>();

    /**
     * Launchable activities per user, replaced by loadAppActivityInfo; run must fill it before the
     * brightness, default-app, desktop and all-apps steps, which all read it.
     */
    private HashMap<UserHandle, List<LauncherActivityInfo>> mUserAndLaiHashMap = new HashMap<>();

    /**
     * Created as an OplusAppFilter and cast back to that type wherever it is used.
     */
    private AppFilter mAppFilter;

    public SuperPowerSaveModeLoaderTask(LauncherAppState app, AllAppsList bgAllAppsList,
            BgDataModel bgDataModel, ModelDelegate modelDelegate, LoaderResults results) {
        super(app, bgAllAppsList, bgDataModel, modelDelegate, results);
        setTag("SuperPowerSaveMode");
        mAppFilter = OplusAppFilter.newInstance(app.getContext());
    }

    /**
     * Exposes the private helper; items that are not ItemInfoWithIcon are left as they are.
     */
    public static void clearFancyIcon(ItemInfo itemInfo) {
        clearFancyIconIfNeeded(itemInfo);
    }

    static {
        // Settings is always listed; the camera and weather names are added only when non-empty,
        // so the array holds one to three packages.
        ArrayList<String> defaultBitmapRatioPackages = new ArrayList<>();
        // settings
        defaultBitmapRatioPackages.add("com.android.settings");

        //camera
        final String camera = Constants.Packages.OPLUS_CAMERA_PACKAGE_NAME;
        if (!TextUtils.isEmpty(camera)) {
            defaultBitmapRatioPackages.add(camera);
        }

        //weather
        final String weather = Constants.Packages.OPLUS_WEATHER_WIDGET_PACKAGE_NAME;
        if (!TextUtils.isEmpty(weather)) {
            defaultBitmapRatioPackages.add(weather);
        }
        DEFAULT_BITMAP_RATIO_PKG = defaultBitmapRatioPackages.toArray(new String[0]);
    }

    /**
     * Calculate the background brightness of the icon.
     */
    private void calculateBrightState() {
        // Under the default theme no icon is sampled and the flag is forced to false.
        boolean isDefaultTheme = OplusUIEngine.isDefaultTheme();
        if (isDefaultTheme) {
            SuperPowerModeManager.getInstance(mApp.getContext())
                    .setIconBrightBackground(false);
            LogUtils.d(TAG, "calculateBrightState, isDefaultTheme.");
            return;
        }

        // Cleared so ratios from an earlier run do not affect this one.
        mBitmapRatioHashMap.clear();

        // Once the map holds one ratio per listed package, the user, activity and package loops
        // all stop early.
        final int packagesLen = DEFAULT_BITMAP_RATIO_PKG.length;
        boolean finished = false;

        for (Map.Entry<UserHandle, List<LauncherActivityInfo>> entry : mUserAndLaiHashMap.entrySet()) {

            final List<LauncherActivityInfo> launcherActivityInfoList = entry.getValue();

            if (launcherActivityInfoList == null || launcherActivityInfoList.size() == 0) {
                continue;
            }

            // Checked per user as well, so remaining users are skipped once every package is
            // measured.
            if (mBitmapRatioHashMap.size() == packagesLen) {
                break;
            }

            for (final LauncherActivityInfo info : launcherActivityInfoList) {

                if (info == null || info.getComponentName() == null) {
                    continue;
                }

                if (mBitmapRatioHashMap.size() == packagesLen) {
                    break;
                }

                // Each activity is compared with every listed package; finished is set here so the
                // two outer loops also break.
                for (final String pkg : DEFAULT_BITMAP_RATIO_PKG) {
                    if (mBitmapRatioHashMap.size() == packagesLen) {
                        finished = true;
                        break;
                    }

                    if (pkg.equals(info.getComponentName().getPackageName())) {
                        Drawable drawable = null;
                        try {
                            // If loading the icon throws, the low-resolution placeholder is
                            // measured in its place, so a ratio may still be stored for that
                            // package.
                            drawable = info.getIcon(DEFAULT_DENSITY);
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to get icon from LauncherActivityInfo:", e);
                            drawable = BitmapInfo.LOW_RES_INFO.newIcon(mApp.getContext());
                        }

                        if (drawable != null) {
                            final Bitmap bitmap = BitmapUtils.drawable2Bitmap(drawable);
                            if (bitmap != null) {
                                try {
                                    final float ratio = BitmapUtils.getBitmapRatio(bitmap);
                                    // A failure while measuring only logs; the package stays
                                    // absent and later activities of that package may still fill
                                    // it.
                                    mBitmapRatioHashMap.put(pkg, ratio);
                                } catch (Exception e) {
                                    Log.e(TAG, "calculateBrightState, e0 = ", e);
                                }
                            }
                        }
                    }
                }

                if (finished) {
                    break;
                }
            }

            if (finished) {
                break;
            }
        }

        // Stays false when nothing usable was measured or the averaging throws.
        boolean sIconBrightBackground = false;
        try {
            if (mBitmapRatioHashMap.size() > 0) {
                // calculate whether the background is bright or dark
                int count = 0;
                float ratio = 0;
                for (Float value : mBitmapRatioHashMap.values()) {
                    // Null and zero ratios are left out of both sum and count. Example: ratios 80,
                    // 0 and 66 give sum 146 over count 2, average 73, which is above 70, so the
                    // background counts as bright.
                    if (value != null && value != 0) {
                        ratio += value;
                        ++count;
                    }
                }

                if (count != 0) {
                    final float average = ratio / count;

                    // Strictly greater: an average of exactly 70 is treated as dark.
                    sIconBrightBackground = average > BRIGHT_BACKGOUND_RATIO_PERCENT;
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "sIconBrightBackground = " + sIconBrightBackground
                                + " ratio = " + ratio
                                + " count = " + count
                                + " (ratio / count) = " + average);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "calculateBrightState, e1 = ", e);
        }

        // Published on every path past the default-theme check, including after exceptions above.
        SuperPowerModeManager.getInstance(mApp.getContext())
                .setIconBrightBackground(sIconBrightBackground);
    }

    private static void clearFancyIconIfNeeded(ItemInfo itemInfo) {
        if (itemInfo instanceof ItemInfoWithIcon) {
            final ItemInfoWithIcon itemInfoWithIcon = (ItemInfoWithIcon) itemInfo;
            itemInfoWithIcon.clearUpAllFancyIcon();
        }
    }

    /**
     * Wipes the icon cache and database only when a configuration exists, the icon config is
     * loaded and no icon switch is in progress. The stored dark flag is 1 only when night mode is
     * active and dark-mode icons are configured. Fancy icons on model items and the all-apps icon
     * controls are cleared regardless.
     */
    private void clearIconsCacheAndDb(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        boolean isIconConfigLoaded = LauncherIconConfig.getInstance().isIconConfigLoaded();
        if (configuration != null && isIconConfigLoaded) {
            if (!mApp.isInSwitchingIcon()) {
                mApp.getIconCache().clearIconsCacheAndDb();
            }
            boolean isDarkModeIcon = configuration.isNightModeActive()
                    && LauncherIconConfig.isDarkModeIcon();
            LauncherSharedPrefs.putInt(context, "icon_dark_flag", isDarkModeIcon ? 1 : 0);
        }
        mBgDataModel.itemsIdMap.forEach(SuperPowerSaveModeLoaderTask::clearFancyIconIfNeeded);

        OplusUIEngine.clearAllAppsIconsCtrls();
    }

    /**
     * Builds a 1x1 desktop application item for one activity, with a MAIN/LAUNCHER intent aimed at
     * its component and the quiet-mode state of its user.
     */
    private SuperPowerSaveItemInfo getAppShortcutInfo(Context context,
            LauncherActivityInfo launcherActivityInfo,
            boolean quiteModEnable, UserHandle user) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(launcherActivityInfo.getComponentName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Constructed with the process's own user; the passed user replaces it just below and is
        // what the title badge uses.
        SuperPowerSaveItemInfo
                appInfo = new SuperPowerSaveItemInfo(launcherActivityInfo, Process.myUserHandle(),
                quiteModEnable);
        appInfo.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        appInfo.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
        appInfo.user = user;
        appInfo.intent = intent;
        appInfo.setSpanXY(1, 1);

        // add new updated state
        String updatedPackageName = launcherActivityInfo.getComponentName().getPackageName();
        // The new-updated mark is looked up only for a non-empty package name; otherwise the item
        // keeps its default.
        if (!TextUtils.isEmpty(updatedPackageName)) {
            NewUpdatedAppsManager inst = NewUpdatedAppsManager.getInstance();
            appInfo.mIsNewUpdated = inst.isNewUpdatedApp(
                    updatedPackageName);
        }

        // Fills title and icon from the icon cache; the class-name fallback below applies only
        // when this leaves the title empty.
        mIconCache.getTitleAndIcon(appInfo, launcherActivityInfo, false);
        // Update runtime flags for this target
        AppInfo.updateRuntimeFlagsForActivityTarget(appInfo, launcherActivityInfo);
        if (TextUtils.isEmpty(appInfo.title)) {
            if (launcherActivityInfo.getComponentName() != null) {
                appInfo.title = launcherActivityInfo.getComponentName().getClassName();
            }
        }
        appInfo.componentName = launcherActivityInfo.getComponentName();
        android.content.pm.PackageManager pm = context.getPackageManager();
        // Uses the final title and user, so it must stay after both are set.
        appInfo.contentDescription = pm.getUserBadgedLabel(appInfo.title, appInfo.user);
        return appInfo;
    }

    private void loadAppActivityInfo() {
        mUserAndLaiHashMap = SuperPowerSaveUtils.loadAppActivityInfo(mApp);
    }

    /**
     * Matches each saved desktop record against every activity of every user. An activity
     * qualifies when the package matches, the class matches or the clock compat check accepts it,
     * the user id matches, and the app filter shows it. Results follow user order, then record
     * order, and one record can add several items if several activities match it.
     */
    private void loadDesktopApps() {
        final SuperPowerSaveAppsManager savePowerSaveApps
                = new SuperPowerSaveAppsManager(mApp.getContext());
        final ArrayList<SuperPowerSaveModelItemInfo> desktopIconList =
                savePowerSaveApps.initWorkSpaceAppList();

        LogUtils.d(TAG, "loadDesktopApps desktopIconList.size=" + desktopIconList.size());

        Context context = mApp.getContext();

        OplusAppFilter appFilter = (OplusAppFilter) mAppFilter;

        // Cleared so a repeated load does not append to the previous list.
        mDesktopList.clear();

        for (Map.Entry<UserHandle, List<LauncherActivityInfo>> entry : mUserAndLaiHashMap.entrySet()) {

            final UserHandle userHandle = entry.getKey();
            final List<LauncherActivityInfo> launcherActivityInfoList = entry.getValue();

            // Users with no activities or a null handle contribute no desktop items.
            if (launcherActivityInfoList == null
                    || launcherActivityInfoList.size() == 0 || userHandle == null) {
                continue;
            }

            // Quiet-mode state is read once per user and passed to each item built for that user.
            final boolean userProfileEnable = mUserManager.isQuietModeEnabled(userHandle);

            for (final SuperPowerSaveModelItemInfo desktopIconInfo : desktopIconList) {
                for (final LauncherActivityInfo info : launcherActivityInfoList) {

                    if (info == null) {
                        continue;
                    }

                    final ComponentName cn = info.getComponentName();
                    if (cn != null
                            && desktopIconInfo != null
                            && cn.getPackageName().equals(desktopIconInfo.packageName)
                            && (cn.getClassName().equals(desktopIconInfo.className)
                            || SuperPowerComponentCompat.isClockCompat(cn,
                            desktopIconInfo.packageName,
                            desktopIconInfo.className))
                            && desktopIconInfo.userIdentifier == userHandle.getIdentifier()
                            && appFilter.shouldShowApp(cn, userHandle)) {
                        final SuperPowerSaveItemInfo appInfo = getAppShortcutInfo(context, info,
                                userProfileEnable, userHandle);

                        mDesktopList.add(appInfo);
                    }
                }
            }
        }

        LogUtils.d(TAG, "loadDesktopApps mDesktopList.size=" + mDesktopList.size());
    }

    private void updateDefaultApps(Context context) {
        SuperPowerSaveAppsManager.updateDefaultApps(context, mUserAndLaiHashMap);
    }

    /**
     * Rebuilds the background all-apps list from the per-user map; the argument is not read, and
     * run passes null. Returns the activities added, in the same order as the list entries.
     */
    @Override
    public List<LauncherActivityInfo> loadAllApps(List<Triple<WorkspaceItemInfo,
            AppInfo, LauncherActivityInfo>> allLauncherActs) {
        Context context = mApp.getContext();

        final List<LauncherActivityInfo> activityList = new ArrayList<>();

        final OplusAppFilter appFilter = (OplusAppFilter) mAppFilter;

        // Cleared first so the list holds only this load's apps.
        mBgAllAppsList.clear();

        for (Map.Entry<UserHandle, List<LauncherActivityInfo>> entry : mUserAndLaiHashMap.entrySet()) {

            final UserHandle userHandle = entry.getKey();
            final List<LauncherActivityInfo> launcherActivityInfoList = entry.getValue();

            if (launcherActivityInfoList == null || launcherActivityInfoList.size() == 0) {
                continue;
            }

            final boolean userProfileEnable = mUserManager.isQuietModeEnabled(userHandle);

            for (final LauncherActivityInfo info : launcherActivityInfoList) {

                if (info == null) {
                    continue;
                }

                final ComponentName cn = info.getComponentName();

                // Activities the filter hides are left out of both the all-apps list and the
                // returned list.
                if (!appFilter.shouldShowApp(cn, userHandle)) {
                    continue;
                }

                // Scans the whole desktop list, so when several desktop items match the last one
                // wins. A match reuses the desktop object, so desktop and all-apps share one item
                // per component and user.
                AppInfo existState = null;
                for (AppInfo desktopAppInfo : mDesktopList) {
                    if (desktopAppInfo != null && cn != null
                            && desktopAppInfo.getTargetComponent() != null
                            && desktopAppInfo.user != null) {
                        if (cn.getClassName().equals(desktopAppInfo.getTargetComponent().getClassName())
                                && cn.getPackageName().equals(desktopAppInfo.getTargetComponent().getPackageName())
                                && desktopAppInfo.user.getIdentifier() == userHandle.getIdentifier()) {
                            existState = desktopAppInfo;
                        }
                    }
                }
                if (existState == null) {
                    AppInfo appInfo = getAppShortcutInfo(context, info, userProfileEnable, userHandle);
                    mBgAllAppsList.data.add(appInfo);
                } else {
                    mBgAllAppsList.data.add(existState);
                }

                activityList.add(info);
            }
        }

        // Listener is told before the flags below are set.
        SuperPowerModeManager.OnModelStateUpdate onModelStateUpdate =
                SuperPowerModeManager.getInstance(mApp.getContext()).getModelStateListener();
        if (onModelStateUpdate != null) {
            onModelStateUpdate.onAllAppsLoaded();
        }

        // flags: 2 quiet mode enabled, 1 shortcut permission, 4 quiet mode change permission
        mBgAllAppsList.setFlags(2,
                mUserManagerState.isAnyProfileQuietModeEnabled());
        // Flag 1 reflects whether the launcher holds the shortcuts permission.
        mBgAllAppsList.setFlags(1,
                PackageManagerHelper.hasShortcutsPermission(mApp.getContext()));
        // Zero equals PackageManager.PERMISSION_GRANTED, so flag 4 is set only when
        // MODIFY_QUIET_MODE is granted.
        mBgAllAppsList.setFlags(4,
                mApp.getContext().checkSelfPermission(
                        "android.permission.MODIFY_QUIET_MODE") == 0);
        LogUtils.d(TAG, "loadAllApps mBgAllAppsList.data.size=" + mBgAllAppsList.data.size());
        return activityList;
    }

    @Override
    public void run() {
        // Checked under the task's lock; a task already stopped returns without opening a
        // transaction or notifying init.
        synchronized (this) {
            // Skip fast if we are already stopped.
            if (mStopped) {
                return;
            }
        }

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "SuperPowerSaveModeLoaderTask run. isDarkIconActive=" +
                    mApp.isDarkIconActive() + ", isInSwitchingIcon=" + mApp.isInSwitchingIcon() + " loader=" + this);
        }

        long now = System.currentTimeMillis();

        // The transaction closes on every exit; commit is reached only when every step below
        // completes.
        try (LauncherModel.LoaderTransaction transaction = mApp.getModel().beginLoader(this)) {

            OplusLauncherModel model = mApp.getModel();
            if (model != null) {
                // Must load the new-updated package names before items are built, because
                // getAppShortcutInfo reads them.
                mNewUpdatedAppsManager = model.getNewUpdatedAppsManager();
                if (mNewUpdatedAppsManager != null) {
                    mNewUpdatedAppsManager.loadNewUpdatedAppPkgNames();
                } else {
                    LogUtils.d(TAG, "SuperPowerSaveModeLoaderTask run. mNewUpdatedAppsManager is null.");
                }
            }

            // Runs before any item is built, so icons fetched later come from a fresh cache.
            clearIconsCacheAndDb(mApp.getContext());

            // Must precede every step below, since they all read the per-user activity map it
            // fills.
            loadAppActivityInfo();

            calculateBrightState();

            updateDefaultApps(mApp.getContext());

            // Runs before loadAllApps so the all-apps list can reuse these desktop objects.
            loadDesktopApps();

            if (mResults instanceof OplusSuperPowerSaveLoaderResults) {
                ((OplusSuperPowerSaveLoaderResults) mResults).bindSuperPowerDesktopApps(mDesktopList);
            }

            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "loadAllApps");
            }
            // Argument is null because this override does not read it.
            loadAllApps(null);
            // Checked after the heavy loading so a stop request aborts before anything is bound as
            // all apps.
            verifyNotStopped();

            mResults.bindAllApps(now);

            // Background model is emptied after binding; only the all-apps list and desktop items
            // bound above carry this mode's data.
            mBgDataModel.clear();

            transaction.commit();
        } catch (CancellationException e) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "CancellationException " + e.getMessage());
            }
        } finally {
            // Runs on success, cancellation and other exceptions alike, so init is always reported
            // as done once a transaction was opened.
            if (mResults instanceof OplusSuperPowerSaveLoaderResults) {
                ((OplusSuperPowerSaveLoaderResults) mResults).notifySuperPowerInit(true);
                LogUtils.w(TAG, "SuperPowerSaveModeLoaderTask set superPowerInit is true loader=" + this);
            }
        }
    }
}
