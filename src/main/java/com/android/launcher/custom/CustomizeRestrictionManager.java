/*
 * Caches the device-customization restrictions the launcher checks: hidden icons in the launcher
 * and recent tasks, blocked or white-listed uninstalls, persistent packages, a shortcut white list
 * and several on/off switches such as long press, navigation bar, swipe-up task, split screen and
 * zoom window. initCustomizeRestrictionManager must run first. It reads every value once from the
 * platform customization managers, then registers one device-policy observer per policy key. From
 * then on, each observer overwrites the matching static field. Every query method reads only those
 * static fields. The one-time checks for wallpaper, notifications and power saving go to the
 * managers directly. A "cotaMounted" feature notification sets a flag and can reload the default
 * wallpaper.
 */
package com.android.launcher.custom;

import logging.DebugLogger;

import android.app.AppGlobals;
import android.app.OplusWhiteListManager;
import android.content.Context;
import android.os.customize.OplusCustomizePackageManager;
import android.os.customize.OplusCustomizeRestrictionManager;
import android.os.customize.OplusCustomizeSettingsManager;
import android.os.oplusdevicepolicy.OplusDevicepolicyManager;
import android.text.TextUtils;

import androidx.fragment.app.LineAndLogHelper;

import com.android.common.util.ExceptionLogger;
import com.android.common.util.ExceptionTraceLogger;
import com.android.launcher.Launcher;
import com.android.launcher.layout.CustomLayoutHelper;
import com.android.launcher.wallpaper.WallpaperUtil;
import com.android.launcher3.OplusLauncherModel;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.ReflectUtil;
import com.oplus.content.IOplusFeatureConfigManager;
import com.oplus.content.OplusFeatureConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * custom manager: restriction data maintainer
 */
public class CustomizeRestrictionManager {
    private static final String APP_SPLIT_SCREEN_DISABLED = "app_split_screen_disabled";
    private static final String CUSTOM_SHORT_CUT_WHITE_LIST = "custom_short_cut_white_list";
    /**
     * Request flag for getApplicationDisabledInLauncherOrRecentTask that selects the
     * launcher-hidden package list. The next constant selects the recent-task list instead.
     */
    private static final int DISABLE_APP_IN_LAUNCHER_FLAG = 4096 + 1;
    private static final int DISABLE_APP_IN_RECENT_TASK_FLAG = 268500992;
    private static final String DISALLOW_UNINSTALL_APPS_FIELD = "disallow_uninstalled-app-list.txt";
    public static final int FLAG_COTA_UPDATE = 0x020000;
    private static final String KEY_PERSISTENT_APP = "key_persistent_app";
    private static final String LAUNCHER_BANNED_PKGS_FIELD = "desktop_icon_banned_pkgs";
    private static final String NAVIGATION_BAR_DISABLE = "persist.sys.oplus.nav_bar_disable";
    private static final String OPLUS_CUSTOMIZE_PROTECT_SERVICE = "OplusCustomizeProtectService";
    private static final String OPLUS_CUSTOMIZE_SERVICE = "OplusCustomizeService";
    private static final String PERSIST_SYS_CUSTOM_ZOOM_WINDOW_DISABLED = "persist.sys.custom.zoom_window_disable";
    private static final String PERSIST_SYS_LONG_PRESS_LAUNCHER_DISABLED = "persist.sys.long_press_launcher_disabled";
    private static final String RECENTS_BANNED_PKGS_FIELD = "recents_banned_pkgs";
    private static final String TAG = "CustomizeRestrictionManager";
    private static final String TASK_BUTTON_DISABLE_PROPERTY_KEY = "persist.sys.custom_task_disable";
    private static final String UNINSTALLED_APP_WHITE_LIST_FILE_NAME = "uninstalled-policy-app-white-list.txt";
    private static final String UNINSTALL_POLICY_BLACK_OR_WHITE_LIST_MODE = "persist.sys.uninstall_black_white_mode";
    /**
     * Uninstall-policy mode that turns on the white-list check. Under any other mode value,
     * isCustomizeAppUninstallByWhiteList always answers false.
     */
    private static final int UNINSTALL_POLICY_WHITE_LIST_MODE = 1;
    /**
     * Current uninstall-policy mode. It is read at init and replaced by parsing the observer's
     * string value with Integer.parseInt.
     */
    private static int sAppUninstallationMode;
    /**
     * Packages for the current uninstall mode, fetched at init for whatever mode was active then.
     * After that, the list observer replaces the whole reference.
     */
    private static List<String> sAppUninstallationPackages;
    /**
     * Set by notifyFeatureActionChange and cleared by resetCotaMountedFlag. It is volatile, so a
     * write on one thread is seen by readers on other threads.
     */
    private static volatile boolean sCotaMountedFlag = false;
    private static boolean sCustomZoomWindowDisabled;
    private static boolean sDisableNavigationBar;
    private static boolean sDisabledSplitScreen;
    private static boolean sDisabledSwipeUpTask;
    /**
     * These three lists stay null until init. Observers swap in whatever list they receive, even
     * null or empty. Each lookup treats null or empty as "no package restricted".
     */
    private static List<String> sDisallowUninstallPackages;
    private static List<String> sHideIconInLauncherPackages;
    private static List<String> sHideIconInRecentTaskPackages;
    /**
     * Launcher model given at init. The launcher-banned observer calls it without a null check, so
     * it must be set before that observer is registered.
     */
    private static OplusLauncherModel sLauncherModel;
    private static boolean sLongPressDisabled;
    private static OplusDevicepolicyManager sOplusDevicepolicyManager;
    private static OplusFeatureConfigManager sOplusFeatureConfigManager;
    private static OplusWhiteListManager sOplusWhiteListManager;
    /**
     * Union of the two persistent-package stages gathered in initsPersistentApp. The same list
     * object is cleared and refilled on refresh, so callers holding it see the new contents.
     */
    private static List<String> sPersistentPkgs = new ArrayList<>();
    /**
     * Replaced, not mutated, by updateShortCutWhiteList. A reference taken earlier keeps the old
     * contents.
     */
    private static List<String> sShortCutWhiteList = new ArrayList<>();
    /**
     * persistent app policy observer
     */
    private static OplusDevicepolicyManager.OplusDevicePolicyObserver sTriggerPersistentAppObserver =
            new OplusDevicepolicyManager.OplusDevicePolicyObserver() {
                // String-form update for the persistent-app key. The value is only logged, and the
                // whole list is rebuilt from the white-list manager.
                @Override
                public void onOplusDevicePolicyUpdate(String key, String value) {
                    LogUtils.d(TAG, "set persistent app updated: " + value);
                    refreshPersistentPkg();
                }

                // List-form update for the persistent-app key. It only logs and leaves
                // sPersistentPkgs untouched.
                @Override
                public void onOplusDevicePolicyUpdate(String s, List<String> list) {
                    LogUtils.d(TAG, "set persistent app updated");
                }
            };
    /**
     * launcher banned packages policy observer
     */
    private static OplusDevicepolicyManager.OplusDevicePolicyObserver sLauncherBannedPolicyObserver =
            new OplusDevicepolicyManager.OplusDevicePolicyObserver() {
                @Override
                public void onOplusDevicePolicyUpdate(final String key, final String value) {
                    //nothing to do
                }

                // Only the list form of this policy carries the hidden-package set. The string
                // form above ignores it.
                @Override
                public void onOplusDevicePolicyUpdate(final String key, final List<String> packages) {
                    LogUtils.toFile(TAG, "hide Icon In Launcher packages updated");
                    // The diff must be computed before the stored list is replaced, because it
                    // compares against the old list. Example: old [a, b] and new [b, c] tell the
                    // model to show a again and hide c.
                    getLauncherModel().onNewBannedAppsStarted(computeAddAndHidePkgs(packages));
                    setHideIconInLauncherPackages(packages);
                    // A full reload runs only when the new list has at least one package. A null
                    // or empty update only reports a (show-again) diff through
                    // onNewBannedAppsStarted.
                    if (packages != null && packages.size() != 0) {
                        getLauncherModel().forceReload();
                    }
                }
            };
    /**
     * recent task banned packages policy observer
     */
    private static OplusDevicepolicyManager.OplusDevicePolicyObserver sRecentBannedPolicyObserver =
            new OplusDevicepolicyManager.OplusDevicePolicyObserver() {
                @Override
                public void onOplusDevicePolicyUpdate(final String key, final String value) {
                    //nothing to do
                }

                @Override
                public void onOplusDevicePolicyUpdate(final String key, final List<String> packages) {
                    LogUtils.d(TAG, "hide Icon In RecentTask packages updated");
                    // The recent-task list is replaced outright. There is no diff and no reload,
                    // because isCustomizeIconBannedInRecentTask reads it fresh on each call.
                    setHideIconInRecentTaskPackages(packages);
                }
            };
    /**
     * disallow unInstall policy observer
     */
    private static OplusDevicepolicyManager.OplusDevicePolicyObserver sDisallowUninstallPolicyObserver =
            new OplusDevicepolicyManager.OplusDevicePolicyObserver() {
                @Override
                public void onOplusDevicePolicyUpdate(final String key, final String value) {
                    //nothing to do.
                }

                @Override
                public void onOplusDevicePolicyUpdate(final String key, final List<String> packages) {
                    LogUtils.d(TAG, "disallow uninstall packages updated");
                    setDisallowUninstallPackages(packages);
                }
            };
    /**
     * long press disable policy observer
     */
    private static OplusDevicepolicyManager.OplusDevicePolicyObserver sLongPressDisabledPolicyObserver =
            new OplusDevicepolicyManager.OplusDevicePolicyObserver() {
                @Override
                public void onOplusDevicePolicyUpdate(final String key, final String value) {
                    // Boolean.parseBoolean gives true only for "true", ignoring case. A null value
                    // or any other text clears the flag.
                    setLongPressDisabled(Boolean.parseBoolean(value));
                    LogUtils.d(TAG, "sLongPressDisabledPolicyObserver sLongPressDisabled:" + getLongPressDisabled());
                }

                @Override
                public void onOplusDevicePolicyUpdate(final String key, final List<String> packages) {
                }
            };
    /**
     * custom zoom window disable policy observer
     */
    private static OplusDevicepolicyManager.OplusDevicePolicyObserver sCustomZoomWindowDisabledPolicyObserver =
            new OplusDevicepolicyManager.OplusDevicePolicyObserver() {
                // A static member in an anonymous class. Being synchronized, it serializes
                // concurrent string updates through this observer on the anonymous class's lock.
                private static synchronized void setCustomZoomWindowDisabledValue(final String value) {
                    setCustomZoomWindowDisabled(Boolean.parseBoolean(value));
                    LogUtils.d(TAG, "sCustomZoomWindowDisabledPolicyObserver " +
                            "sCustomZoomWindowDisabled:" + getCustomZoomWindowDisabled());
                }

                @Override
                public void onOplusDevicePolicyUpdate(final String key, final String value) {
                    setCustomZoomWindowDisabledValue(value);
                }

                @Override
                public void onOplusDevicePolicyUpdate(final String key, final List<String> packages) {
                }
            };
    /**
     * Mirrors the navigation-bar policy into sDisableNavigationBar, with the same parseBoolean
     * rule as the long-press observer.
     */
    private static OplusDevicepolicyManager.OplusDevicePolicyObserver sDisableNavigationBarObserver =
            new OplusDevicepolicyManager.OplusDevicePolicyObserver() {
                @Override
                public void onOplusDevicePolicyUpdate(final String key, final String value) {
                    setDisableNavigationBar(Boolean.parseBoolean(value));
                    LogUtils.d(TAG, "sDisableNavigationBarObserver sDisableNavigationBar:" + getDisableNavigationBar());
                }

                @Override
                public void onOplusDevicePolicyUpdate(final String key, final List<String> packages) {
                }
            };
    /**
     * The white-listed uninstall packages arrive only in list form. The string form just logs.
     */
    private static OplusDevicepolicyManager.OplusDevicePolicyObserver sAppUninstallationListObserver = new OplusDevicepolicyManager.OplusDevicePolicyObserver() {
        @Override
        public void onOplusDevicePolicyUpdate(String key, String value) {
            LogUtils.d(TAG, "set app installation mode updated");
        }

        @Override
        public void onOplusDevicePolicyUpdate(String key, List<String> packages) {
            LogUtils.d(TAG, "set app installation polices packages updated: " + packages);
            setAppUninstallationPackages(packages);
        }
    };
    /**
     * The uninstall mode arrives as a string and is parsed as an integer. A non-numeric value
     * makes Integer.parseInt throw out of this callback.
     */
    private static OplusDevicepolicyManager.OplusDevicePolicyObserver sAppUninstallationModeObserver = new OplusDevicepolicyManager.OplusDevicePolicyObserver() {
        @Override
        public void onOplusDevicePolicyUpdate(String key, String value) {
            LogUtils.d(TAG, "set app installation mode updated: " + value);
            setAppUninstallationMode(value);
        }

        @Override
        public void onOplusDevicePolicyUpdate(String key, List<String> packages) {
            LogUtils.d(TAG, "set app installation polices packages updated");
        }
    };
    /**
     * Swipe-up task switch. The string value is parsed with Boolean.parseBoolean; the list form is
     * ignored.
     */
    private static OplusDevicepolicyManager.OplusDevicePolicyObserver sDisabledSwipeUpTaskObserver = new OplusDevicepolicyManager.OplusDevicePolicyObserver() {
        @Override
        public void onOplusDevicePolicyUpdate(String key, String value) {
            LogUtils.d(TAG, "set swipe up task disable updated : " + value);
            setDisabledSwipeUpTask(Boolean.parseBoolean(value));
        }

        @Override
        public void onOplusDevicePolicyUpdate(String key, List<String> packages) {
            LogUtils.d(TAG, "set swipe up task disable updated");
        }
    };
    /**
     * Split-screen switch. The string is parsed as an integer, and any nonzero value disables
     * split screen.
     */
    private static OplusDevicepolicyManager.OplusDevicePolicyObserver sDisabledSplitScreenObserver = new OplusDevicepolicyManager.OplusDevicePolicyObserver() {
        @Override
        public void onOplusDevicePolicyUpdate(String key, String value) {
            LogUtils.d(TAG, "set split screen disable updated : " + value);
            setDisabledSplitScreen(value);
        }

        @Override
        public void onOplusDevicePolicyUpdate(String key, List<String> packages) {
            LogUtils.d(TAG, "set split screen disable updated");
        }
    };
    /**
     * Shortcut white list. Only the list form is stored, and it replaces the previous list
     * reference.
     */
    private static OplusDevicepolicyManager.OplusDevicePolicyObserver sShortCutWhiteListObserver = new OplusDevicepolicyManager.OplusDevicePolicyObserver() {
        @Override
        public void onOplusDevicePolicyUpdate(String key, String value) {
            LogUtils.d(TAG, "set short cut white list updated");
        }

        @Override
        public void onOplusDevicePolicyUpdate(String key, List<String> packages) {
            LogUtils.d(TAG, "set short cut white list updated");
            setShortCutWhiteList(packages);
        }
    };

    public static boolean getCustomZoomWindowDisabled() {
        return sCustomZoomWindowDisabled;
    }

    public static boolean getDisableNavigationBar() {
        return sDisableNavigationBar;
    }

    public static OplusLauncherModel getLauncherModel() {
        return sLauncherModel;
    }

    public static boolean getLongPressDisabled() {
        return sLongPressDisabled;
    }


    /**
     * Builds "<pathDir>/decouping_wallpaper/default/" and returns it only if that path exists. For
     * example, "/x" gives "/x/decouping_wallpaper/default/" or null.
     */
    @SuppressWarnings("AlibabaAvoidPatternCompileInMethod")
    private static String getDefaultWallpaperPath(String pathDir) {
        LogUtils.d(TAG, "pathDir = " + pathDir);
        String fileName = pathDir + "/decouping_wallpaper/default/";
        File file = new File(fileName);
        LogUtils.d(TAG, "getDefaultWallpaperPath fileName = " + fileName);
        if (!file.exists()) {
            fileName = null;
            return fileName;
        }
        return fileName;
    }

    /**
     * Stores the mode by parsing the value with Integer.parseInt. A null or non-numeric string
     * throws NumberFormatException.
     */
    public static void setAppUninstallationMode(String value) {
        updateAppInstallMode(value);
    }

    public static void setAppUninstallationPackages(List packages) {
        updateAppInstallList(packages);
    }

    public static void setCustomZoomWindowDisabled(boolean customZoomWindowDisabled) {
        sCustomZoomWindowDisabled = customZoomWindowDisabled;
    }

    public static void setDisableNavigationBar(boolean disableNavigationBar) {
        sDisableNavigationBar = disableNavigationBar;
    }

    /**
     * Example: "0" gives false, while "1" or "2" gives true. The string must be a parseable
     * integer.
     */
    public static void setDisabledSplitScreen(String disabledSplitScreen) {
        updateDisabledSplitScreenStatus(disabledSplitScreen);
    }

    public static void setDisabledSwipeUpTask(boolean disabledSwipeUpTask) {
        sDisabledSwipeUpTask = disabledSwipeUpTask;
    }

    public static void setLongPressDisabled(boolean longPressDisabled) {
        sLongPressDisabled = longPressDisabled;
    }

    public static void setShortCutWhiteList(List packages) {
        updateShortCutWhiteList(packages);
    }

    /**
     * Clears the mount flag so isCotaMounted reports false until the next "cotaMounted"
     * notification.
     */
    public static void resetCotaMountedFlag() {
        sCotaMountedFlag = false;
    }

    /**
     * Here s is the action string from the feature notification, used as the base directory.
     * Nothing happens when no default-wallpaper directory exists under it.
     */
    private static void customLoadWallpaper(String s) {
        String wallpaperPath = getDefaultWallpaperPath(s);
        if (wallpaperPath != null) {
            // The force-update flag is set even when no launcher activity exists yet. In that case
            // initWallpaper is not called here.
            WallpaperUtil.setWallPaperForceUpdate(true);
            // Casts the tracked launcher3 activity to this package's Launcher, so the tracker must
            // hold that subclass.
            Launcher launcherActivity = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
            if (launcherActivity != null) {
                LogUtils.d(TAG, "cotaMounted update wallpaper, initWallpaper again");
                launcherActivity.initWallpaper();
            }
        }
    }

    /**
     * Public raw-typed wrapper around getAddAndHidePkgs. It is used by the launcher-banned
     * observer before the stored list is replaced.
     */
    public static List[] computeAddAndHidePkgs(List packages) {
        return getAddAndHidePkgs(packages);
    }

    /**
     * Returns {addPkgs, hidePkgs}. addPkgs are packages in the stored hidden list but absent from
     * packages, so they should reappear. hidePkgs are in packages but not stored, so they are
     * newly hidden. Example: stored [a, b], packages [b, c] gives {[a], [c]}.
     */
    private static List<String>[] getAddAndHidePkgs(List<String> packages) {
        ArrayList addPkgs = new ArrayList<String>();
        ArrayList hidePkgs = new ArrayList<String>();
        // If either list is null, both results stay empty. A first-ever update with no stored list
        // therefore reports nothing to add or hide.
        if (!(sHideIconInLauncherPackages == null || packages == null)) {
            for (String pkg : sHideIconInLauncherPackages) {
                if (!packages.contains(pkg)) {
                    addPkgs.add(pkg);
                }
            }
            for (String pkg : packages) {
                if (!sHideIconInLauncherPackages.contains(pkg)) {
                    hidePkgs.add(pkg);
                }
            }
        }
        LogUtils.d(TAG, "addPkgs: " + addPkgs);
        LogUtils.d(TAG, "hidePkgs: " + hidePkgs);
        // A raw array of lists, since Java cannot create a generic array directly. Index 0 is add
        // and index 1 is hide.
        return new List[]{addPkgs, hidePkgs};
    }

    /**
     * Returns the live list, not a copy. refreshPersistentPkg clears and refills it in place.
     */
    public static List<String> getCustomizePersistentPkg() {
        return sPersistentPkgs;
    }

    /**
     * Returns the current list reference. A later observer update swaps in a new list instead of
     * changing this one.
     */
    public static List<String> getShortCutWhiteList() {
        return sShortCutWhiteList;
    }

    public static void setDisallowUninstallPackages(List disallowUninstallPackages) {
        sDisallowUninstallPackages = disallowUninstallPackages;
    }

    public static void setHideIconInLauncherPackages(List hideIconInLauncherPackages) {
        sHideIconInLauncherPackages = hideIconInLauncherPackages;
    }

    public static void setHideIconInRecentTaskPackages(List hideIconInRecentTaskPackages) {
        sHideIconInRecentTaskPackages = hideIconInRecentTaskPackages;
    }

    /**
     * Loads an initial snapshot of every restriction, then registers observers for later changes.
     * Observers registered before the fields were filled could be overwritten by the snapshot.
     */
    public static void initCustomizeRestrictionManager(Context context, OplusLauncherModel launcherModel) {
        LogUtils.d(TAG, "initCustomizeRestrictionManager");
        // With a null context nothing is read or registered. The lists stay null and the switches
        // stay false, so every query answers "not restricted".
        if (context == null) {
            LogUtils.i(TAG, "initCustomizeRestrictionManager context is null");
            return;
        }
        // Runs before sLauncherModel is assigned. It uses the application from AppGlobals, not the
        // given context.
        initsPersistentApp();
        sLauncherModel = launcherModel;
        sAppUninstallationMode = OplusCustomizeRestrictionManager.getInstance(context).getAppUninstallationPolicies();
        // The package list depends on the mode just read, so these two calls must stay in this
        // order.
        sAppUninstallationPackages = OplusCustomizeRestrictionManager.getInstance(context).getAppUninstallationPackageList(sAppUninstallationMode);
        sDisallowUninstallPackages = OplusCustomizePackageManager.getInstance(context).getDisallowUninstallPackageList();
        sHideIconInLauncherPackages = OplusCustomizeRestrictionManager.getInstance(context).getApplicationDisabledInLauncherOrRecentTask(DISABLE_APP_IN_LAUNCHER_FLAG);
        sHideIconInRecentTaskPackages = OplusCustomizeRestrictionManager.getInstance(context).getApplicationDisabledInLauncherOrRecentTask(DISABLE_APP_IN_RECENT_TASK_FLAG);
        sLongPressDisabled = isCustomizeLongPressLauncherDisabledRef(context);
        sDisableNavigationBar = isCustomizeNavigationBarDisabledRef(context);
        sDisabledSwipeUpTask = OplusCustomizeRestrictionManager.getInstance(context).isTaskButtonDisabled();
        sDisabledSplitScreen = OplusCustomizeRestrictionManager.getInstance(context).getSplitScreenDisable(null);
        // Read from the device policy manager with a default of false, unlike the other switches,
        // which come from the restriction manager.
        sCustomZoomWindowDisabled = OplusDevicepolicyManager.getInstance().getBoolean(PERSIST_SYS_CUSTOM_ZOOM_WINDOW_DISABLED, 1, false);
        DebugLogger.appendAndLog(TAG,
                new StringBuilder("initCustomizeRestrictionManager sLongPressDisabled:").append(sLongPressDisabled)
                .append(", sDisableNavigationBar = ").append(sDisableNavigationBar)
                .append(", sAppUninstallationMode = ").append(sAppUninstallationMode)
                .append(", sAppUninstallationPackages = ").append(sAppUninstallationPackages)
                .append(", sDisabledSwipeUpTask = ").append(sDisabledSwipeUpTask)
                .append(", sCustomZoomWindowDisabled = ").append(sCustomZoomWindowDisabled)
                .append(", sDisabledSplitScreen = "), sDisabledSplitScreen);
        // Registration comes last, so change callbacks only ever update fields that already hold
        // the initial snapshot.
        registRestrictionDataObserver();
    }

    /**
     * initialize Persistent App data
     */
    private static void initsPersistentApp() {
        // A new white-list manager is created on each call, including every refresh, and kept in
        // sOplusWhiteListManager.
        sOplusWhiteListManager = new OplusWhiteListManager(AppGlobals.getInitialApplication());
        // Both stage lists are read with argument 0 and appended to sPersistentPkgs. The caller
        // clears that list first when rebuilding.
        List<String> customizePersistentPkg = sOplusWhiteListManager.getStageProtectListFromPkg(OPLUS_CUSTOMIZE_SERVICE, 0);
        List<String> customizeProtectPersistentPkg = sOplusWhiteListManager.getStageProtectListFromPkg(OPLUS_CUSTOMIZE_PROTECT_SERVICE, 0);
        sPersistentPkgs.addAll(customizePersistentPkg);
        sPersistentPkgs.addAll(customizeProtectPersistentPkg);
    }

    /**
     * Determine whether the cotaMounted feature action has been received
     *
     * @return true: received false: not received
     */
    public static boolean isCotaMounted() {
        return sCotaMountedFlag;
    }

    /**
     * True only when the mode is white-list and the non-empty list contains the name. A null or
     * empty name, a missing or empty list, or another mode all give false.
     */
    public static boolean isCustomizeAppUninstallByWhiteList(String fullClassName) {
        if (sAppUninstallationPackages == null || sAppUninstallationPackages.size() < 1 || TextUtils.isEmpty(fullClassName) || sAppUninstallationMode != UNINSTALL_POLICY_WHITE_LIST_MODE) {
            return false;
        }
        return sAppUninstallationPackages.contains(fullClassName);
    }

    public static boolean isCustomizeChangeWallpaperDisabled(Context context) {
        if (context == null) {
            return false;
        }
        return OplusCustomizeRestrictionManager.getInstance(context).isChangeWallpaperDisabled(null);
    }

    /**
     * Judging from the system application uninstall menu has installed applications shielding function
     *
     * @param fullClassName com.***.***.***
     * @return true: block false: not blocked
     */
    public static boolean isCustomizeDisAllowUninstall(String fullClassName) {
        // Null or empty list, or an empty name, means uninstall is allowed. Otherwise the answer
        // is an exact contains match on the list.
        if (sDisallowUninstallPackages == null || sDisallowUninstallPackages.size() < 1 || TextUtils.isEmpty(fullClassName)) {
            return false;
        }
        return sDisallowUninstallPackages.contains(fullClassName);
    }

    /**
     * Determine whether a particular package name can be display in launcher
     *
     * @param fullClassName com.***.***.***
     * @return true: can not display false: can display
     */
    public static boolean isCustomizeIconBannedInLauncher(String fullClassName) {
        // The extra-layout filter is consulted first and can ban a package even when no policy
        // list is set. Its answer is given for any name passed in.
        if (CustomLayoutHelper.getInstance().packageFilterForExtraLayout(fullClassName)) {
            return true;
        }

        // With no filter hit, a null or empty list or an empty name means the icon is shown.
        if (sHideIconInLauncherPackages == null || sHideIconInLauncherPackages.size() < 1 || TextUtils.isEmpty(fullClassName)) {
            return false;
        }
        return sHideIconInLauncherPackages.contains(fullClassName);
    }

    /**
     * Decide whether a particular package name can be display in recent task
     *
     * @param fullClassName com.***.***.***
     * @return true: can not display false:can display
     */
    public static boolean isCustomizeIconBannedInRecentTask(String fullClassName) {
        if (sHideIconInRecentTaskPackages == null || sHideIconInRecentTaskPackages.size() < 1 || TextUtils.isEmpty(fullClassName)) {
            return false;
        }
        return sHideIconInRecentTaskPackages.contains(fullClassName);
    }

    /**
     * Ignores context and returns the cached flag. That flag is set at init and kept current by
     * the long-press observer.
     */
    public static boolean isCustomizeLongPressLauncherDisabled(Context context) {
        return sLongPressDisabled;
    }

    public static boolean isCustomizeNavigationBarDisabled() {
        return sDisableNavigationBar;
    }

    /**
     * Whether the window scaling function is disabled, default false
     *
     * @return true: shield window scaling false: allow the zoom window
     */
    public static boolean isCustomizeZoomWindowDisabled() {
        return sCustomZoomWindowDisabled;
    }

    public static boolean isDisabledSplitScreen() {
        return sDisabledSplitScreen;
    }

    public static boolean isDisabledSwipeUpTask() {
        return sDisabledSwipeUpTask;
    }

    /**
     * Calls isLongPressLauncherDisabled by reflection through ReflectUtil. A missing manager, a
     * null result or any exception all yield false.
     */
    private static boolean isCustomizeLongPressLauncherDisabledRef(Context context) {
        try {
            OplusCustomizeRestrictionManager restrictionManager = OplusCustomizeRestrictionManager.getInstance(context);
            if (restrictionManager != null) {
                Boolean refMethod = (Boolean) ReflectUtil.refMethod(restrictionManager, "isLongPressLauncherDisabled");
                // A null reflective result, such as when the method cannot be invoked, is mapped
                // to false instead of unboxing to an exception.
                return Objects.requireNonNullElse(refMethod, false);
            }
        } catch (Exception e) {
            ExceptionLogger.logException("isCustomizeLongPressLauncherDisabled catch exception: ", TAG, e);
        }
        return false;
    }

    /**
     * Asks the restriction manager directly. A null context or any exception gives false, and the
     * exception is logged.
     */
    public static boolean isCustomizeNavigationBarDisabledRef(Context context) {
        if (context == null) {
            return false;
        }
        try {
            return OplusCustomizeRestrictionManager.getInstance(context).isNavigationBarDisabled();
        } catch (Exception e) {
            ExceptionLogger.logException("isCustomizeNavigationBarDisabled catch exception: ", TAG, e);
            return false;
        }
    }

    /**
     * Queried live on each call, not cached. It is true only when the settings manager intercepts
     * all notifications, and a null context or an exception gives false.
     */
    public static boolean isCustomizeNotificationCenterDisabled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            return OplusCustomizeSettingsManager.getInstance(context).shouldInterceptAllNotifications();
        } catch (Exception e) {
            LineAndLogHelper.logWarning("isCustomizeNotificationCenterDisabled catch exception: ", TAG, e);
        }
        return false;
    }

    /**
     * Queried live by reflection on isSuperPowerSavingModeDisabled. A null context, a null
     * manager, a null result or any exception all give false.
     */
    public static boolean isCustomizeSuperPowerSaveModeDisabled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            OplusCustomizeRestrictionManager instance = OplusCustomizeRestrictionManager.getInstance(context);
            if (instance != null) {
                Boolean refMethod = (Boolean) ReflectUtil.refMethod(instance, "isSuperPowerSavingModeDisabled");
                return Objects.requireNonNullElse(refMethod, false);
            }
        } catch (Exception e) {
            ExceptionTraceLogger.logException(e, new StringBuilder("isSuperPowerSaveDisabled: e = "), TAG);
        }
        return false;
    }


    /**
     * Only the "cotaMounted" feature is handled. Its action string is passed on as the directory
     * in which to look for the default wallpaper.
     */
    public static void notifyFeatureActionChange(String feature, String action, IOplusFeatureConfigManager.FeatureID pkg) {
        if ("cotaMounted".equals(feature)) {
            sCotaMountedFlag = true;
            customLoadWallpaper(action);
        }
    }

    /**
     * refresh persistent pkg when device policy update
     */
    public static void refreshPersistentPkg() {
        updatesPersistentPkg();
    }

    /**
     * Pairs each policy key with its observer and keeps the manager in a static field for later
     * unregistering. If no manager is available, nothing is registered and a warning is logged.
     */
    private static void registRestrictionDataObserver() {
        sOplusDevicepolicyManager = OplusDevicepolicyManager.getInstance();
        if (sOplusDevicepolicyManager != null) {
            sOplusDevicepolicyManager.registerOplusDevicepolicyObserver(
                    KEY_PERSISTENT_APP, sTriggerPersistentAppObserver);
            sOplusDevicepolicyManager.registerOplusDevicepolicyObserver(
                    LAUNCHER_BANNED_PKGS_FIELD, sLauncherBannedPolicyObserver);
            sOplusDevicepolicyManager.registerOplusDevicepolicyObserver(
                    RECENTS_BANNED_PKGS_FIELD, sRecentBannedPolicyObserver);
            sOplusDevicepolicyManager.registerOplusDevicepolicyObserver(
                    DISALLOW_UNINSTALL_APPS_FIELD, sDisallowUninstallPolicyObserver);
            sOplusDevicepolicyManager.registerOplusDevicepolicyObserver(
                    PERSIST_SYS_LONG_PRESS_LAUNCHER_DISABLED, sLongPressDisabledPolicyObserver);
            sOplusDevicepolicyManager.registerOplusDevicepolicyObserver(
                    NAVIGATION_BAR_DISABLE, sDisableNavigationBarObserver);
            sOplusDevicepolicyManager.registerOplusDevicepolicyObserver(
                    UNINSTALL_POLICY_BLACK_OR_WHITE_LIST_MODE, sAppUninstallationModeObserver);
            sOplusDevicepolicyManager.registerOplusDevicepolicyObserver(
                    UNINSTALLED_APP_WHITE_LIST_FILE_NAME, sAppUninstallationListObserver);
            sOplusDevicepolicyManager.registerOplusDevicepolicyObserver(
                    TASK_BUTTON_DISABLE_PROPERTY_KEY, sDisabledSwipeUpTaskObserver);
            sOplusDevicepolicyManager.registerOplusDevicepolicyObserver(
                    PERSIST_SYS_CUSTOM_ZOOM_WINDOW_DISABLED, sCustomZoomWindowDisabledPolicyObserver);
            sOplusDevicepolicyManager.registerOplusDevicepolicyObserver(
                    APP_SPLIT_SCREEN_DISABLED, sDisabledSplitScreenObserver);
            sOplusDevicepolicyManager.registerOplusDevicepolicyObserver(
                    CUSTOM_SHORT_CUT_WHITE_LIST, sShortCutWhiteListObserver);
        } else {
            LogUtils.w(TAG, "mOplusDevicepolicyManager null");
        }
    }

    /**
     * Does nothing unless registRestrictionDataObserver found a manager. The cached fields keep
     * their last values after unregistering.
     */
    public static void unRegistRestrictionDataObserver() {
        if (sOplusDevicepolicyManager != null) {
            sOplusDevicepolicyManager.unregisterOplusDevicePolicyObserver(sTriggerPersistentAppObserver);
            sOplusDevicepolicyManager.unregisterOplusDevicePolicyObserver(sLauncherBannedPolicyObserver);
            sOplusDevicepolicyManager.unregisterOplusDevicePolicyObserver(sRecentBannedPolicyObserver);
            sOplusDevicepolicyManager.unregisterOplusDevicePolicyObserver(sDisallowUninstallPolicyObserver);
            sOplusDevicepolicyManager.unregisterOplusDevicePolicyObserver(sLongPressDisabledPolicyObserver);
            sOplusDevicepolicyManager.unregisterOplusDevicePolicyObserver(sDisableNavigationBarObserver);
            sOplusDevicepolicyManager.unregisterOplusDevicePolicyObserver(sAppUninstallationModeObserver);
            sOplusDevicepolicyManager.unregisterOplusDevicePolicyObserver(sAppUninstallationListObserver);
            sOplusDevicepolicyManager.unregisterOplusDevicePolicyObserver(sDisabledSwipeUpTaskObserver);
            sOplusDevicepolicyManager.unregisterOplusDevicePolicyObserver(sCustomZoomWindowDisabledPolicyObserver);
            sOplusDevicepolicyManager.unregisterOplusDevicePolicyObserver(sDisabledSplitScreenObserver);
            sOplusDevicepolicyManager.unregisterOplusDevicePolicyObserver(sShortCutWhiteListObserver);
        }
    }

    /**
     * Stores the reference received, which may be null. isCustomizeAppUninstallByWhiteList then
     * treats null as "not white-listed".
     */
    private static void updateAppInstallList(List<String> packages) {
        sAppUninstallationPackages = packages;
    }

    /**
     * Integer.parseInt throws on null or non-numeric text, leaving the previous mode in place.
     */
    private static void updateAppInstallMode(String value) {
        sAppUninstallationMode = Integer.parseInt(value);
    }

    private static void updateDisabledSplitScreenStatus(String value) {
        sDisabledSplitScreen = Integer.parseInt(value) == 0 ? false : true;
    }

    /**
     * Replaces the reference, so lists handed out earlier by getShortCutWhiteList are not updated.
     */
    private static void updateShortCutWhiteList(List<String> data) {
        sShortCutWhiteList = data;
    }

    private static void updatesPersistentPkg() {
        // Clearing first keeps the rebuilt list from accumulating duplicates of the previous
        // contents.
        sPersistentPkgs.clear();
        initsPersistentApp();
    }
}
