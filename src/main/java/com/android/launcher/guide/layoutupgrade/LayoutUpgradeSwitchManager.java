/*
 * Keeps the flags and actions behind the launcher's switch from its old layout to its new one.
 * Support comes from an app feature check. Whether the new layout is active, and whether the start
 * guide and the Settings message have been shown, are booleans in LauncherSharedPrefs, and the
 * needShow and isUsing queries combine them. The guide page and the Settings message both lead to
 * ACTION_SHOW_LAYOUT_UPGRADE_GUIDE. switchToNewLayoutConfig writes the flags and clears the
 * message. On fold screens it then sets up the taskbar and cards and waits for an overlay change
 * before recreating the launcher; on tablets it recreates the launcher at once.
 */
package com.android.launcher.guide.layoutupgrade;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.ExceptionLogHelper;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.Launcher;
import com.android.launcher.settings.LauncherTaskbarSettingActivity;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.android.launcher3.taskbar.TaskbarProfile;
import com.android.launcher3.taskbar.TaskbarSettingStateListenHelper;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.taskbar.filemanager.FileManagerStateListenHelper;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.launcher.overlay.RROverlayManager;
import com.oplus.settingslib.messageentry.MessageEntry;
import com.oplus.settingslib.messageentry.MessageEntryAgent;

public class LayoutUpgradeSwitchManager {

    /**
     * Used both by the package-restricted intent in showLayoutUpgradeGuidePage and as the target
     * action of the Settings message.
     */
    public static final String ACTION_SHOW_LAYOUT_UPGRADE_GUIDE =
            "com.android.launcher.action.SHOW_LAYOUT_UPGRADE_GUIDE";

    /**
     * Delay in milliseconds before the guide activity starts its animation.
     */
    public static final int ANIM_DELAY_TIME = 1500;

    /**
     * Set true by clearSettingsGuideMessage, after which needShowSettingsGuideMessage returns
     * false.
     */
    private static final String KEY_HAS_SHOW_SETTINGS_GUIDE_MESSAGE = "has_show_settings_guide_message";

    public static final String KEY_HAS_SHOW_UPGRADE_GUIDE_ON_START = "has_show_upgrade_guide";

    public static final String KEY_IS_NEW_LAYOUT_CONFIG = "new_layout_config";

    public static final String KEY_UPGRADE_TYPE = "upgrade_type";

    private static final String LAYOUT_UPGRADE_GUIDE_SETTINGS_RES = "layout_upgrade_guide_settings";

    private static final String TAG = "LayoutUpgradeSwitchManager";

    /**
     * One-shot listener registered by switchToNewLayoutConfig on fold screens. It recreates the
     * launcher and then unregisters itself, so later overlay changes do not trigger another
     * recreate.
     */
    private static final RROverlayManager.OnOverlayChangedListener OVERLAY_CHANGED_LISTENER = new RROverlayManager.OnOverlayChangedListener() {
        @Override
        public void onOverlayChanged() {
            LayoutUpgradeSwitchManager.recreateLauncherAfterOverlay();
            RROverlayManager.INSTANCE.unregisterChangedListener(
                    LayoutUpgradeSwitchManager.getOverlayChangedListener());
        }
    };

    public static RROverlayManager.OnOverlayChangedListener getOverlayChangedListener() {
        return OVERLAY_CHANGED_LISTENER;
    }

    public static void recreateLauncherAfterOverlay() {
        recreateLauncher();
    }

    /**
     * The flag is written before the delete, so a failing delete still leaves the message marked
     * as shown. Exceptions are logged and not rethrown.
     */
    public static void clearSettingsGuideMessage(Context context) {
        try {
            LauncherSharedPrefs.putBoolean(context, KEY_HAS_SHOW_SETTINGS_GUIDE_MESSAGE, true);
            MessageEntryAgent.deleteMessage(context, context.getPackageName());
        } catch (Exception e) {
            ExceptionLogHelper.logException(e, new StringBuilder("clearSettingsGuideMessage e:"), TAG);
        }
    }

    private static void initCardServices(Context context) {
        FeatureOption.initCardFeature(context);
    }

    /**
     * Enables the launcher's taskbar settings activity, registers the taskbar and file manager
     * observers, and rebuilds the taskbar with the reason "layoutUpgrade".
     */
    private static void initTaskbar(Context context) {
        FeatureOption.initTaskbarFeature();
        ComponentName name = new ComponentName("com.android.launcher",
                LauncherTaskbarSettingActivity.class.getName());
        TaskbarUtils.enableTaskbarSettingActivity(context.getApplicationContext(), name, true);
        TaskbarSettingStateListenHelper.getInstance().registerSettingsObserver();
        FileManagerStateListenHelper.getInstance().registerObserver();
        TaskbarUtils.getTaskbarManager().recreateTaskbar(new TaskbarProfile(context), "layoutUpgrade", true);
    }

    public static boolean isNewLayoutConfig() {
        return LauncherSharedPrefs.getBoolean(LauncherApplication.getAppContext(), KEY_IS_NEW_LAYOUT_CONFIG, false);
    }

    public static boolean isRemoveLayoutSettings() {
        return false;
    }

    /**
     * True only when switching is supported and the new-layout flag is unset; an unsupported
     * device reports false.
     */
    public static boolean isUsingOldLayout() {
        return supportLayoutSwitch() && !isNewLayoutConfig();
    }

    /**
     * All three conditions must hold: switching is supported, the new layout is not active, and
     * the start guide flag is unset.
     */
    public static boolean needShowLayoutUpgradeGuideOnStart(Context context) {
        boolean needShowUpgradeGuide = !LauncherSharedPrefs.getBoolean(context, KEY_HAS_SHOW_UPGRADE_GUIDE_ON_START, false);
        return supportLayoutSwitch() && !isNewLayoutConfig() && needShowUpgradeGuide;
    }

    /**
     * Unlike the start guide check, this ignores whether the new layout is already active.
     */
    public static boolean needShowSettingsGuideMessage(Context context) {
        boolean needShowSettingsGuide = !LauncherSharedPrefs.getBoolean(context, KEY_HAS_SHOW_SETTINGS_GUIDE_MESSAGE, false);
        return supportLayoutSwitch() && needShowSettingsGuide;
    }

    private static void recreateLauncher() {
        // Does nothing when the app state has not been created yet or the model has no launcher
        // attached.
        LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
        if (appState != null) {
            Launcher launcher = appState.getModel().getLauncher();
            if (launcher != null) {
                LogUtils.d(TAG, "onOverlayChanged recreate launcher");
                launcher.getModel().resetLoadedFlag();
                launcher.recreate();
                launcher.refreshAndBindWidgetsForPackageUser(null);
            }
        }
    }

    /**
     * The intent is limited to this app's package. The boolean extra decides which upgrade type
     * the guide activity records.
     */
    public static void showLayoutUpgradeGuidePage(Context context, boolean fromLauncherSettings) {
        Intent intent = new Intent(ACTION_SHOW_LAYOUT_UPGRADE_GUIDE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(FoldScreenLayoutUpgradeGuideActivity.INTENT_EXTRA_FROM_LAUNCHER_SETTINGS, fromLauncherSettings);
        context.startActivity(intent);
    }

    /**
     * The message entry's target action and package reopen the guide activity in this app. A send
     * failure is logged and otherwise ignored.
     */
    public static void showSettingsGuideMessage(Context context) {
        MessageEntry.Builder builder =
                new MessageEntry.Builder("two_panel_guide", "com.android.launcher");
        builder.title(context.getResources().getString(R.string.two_panel_guide_settings_summary))
                .module(context.getResources().getString(R.string.two_panel_guide_settings_title))
                .displayOrder(0)
                .targetAction(ACTION_SHOW_LAYOUT_UPGRADE_GUIDE)
                .targetPackageName(context.getPackageName())
                .entrancePath(LAYOUT_UPGRADE_GUIDE_SETTINGS_RES);
        try {
            LogUtils.d(TAG, "MessageEntryAgent uri=" + MessageEntryAgent.sendMessage(context, builder.build()));
        } catch (Exception e) {
            ExceptionLogHelper.logException(e, new StringBuilder("showSettingsGuideMessage e:"), TAG);
        }
    }

    /**
     * Example: unsupported gives true, supported on the new layout gives true, and supported on
     * the old layout gives false.
     */
    public static boolean supportBigFolder() {
        if (supportLayoutSwitch()) {
            return !isUsingOldLayout();
        }
        return true;
    }

    public static boolean supportLayoutSwitch() {
        return AppFeatureUtils.INSTANCE.isSurpportLayoutUpgrade();
    }

    /**
     * The preferences are written first so that isNewLayoutConfig already returns true when the
     * launcher is recreated. On fold screens the listener is registered before
     * checkDynamicEnabledState so that any change this check causes is caught. Devices that are
     * neither fold screens nor tablets only get the preference changes.
     */
    public static void switchToNewLayoutConfig(Context context, int upgradeType) {
        LauncherSharedPrefs.putBoolean(context, KEY_IS_NEW_LAYOUT_CONFIG, true);
        LauncherSharedPrefs.putInt(context, KEY_UPGRADE_TYPE, upgradeType);
        clearSettingsGuideMessage(context);
        if (AppFeatureUtils.isFoldScreen()) {
            initTaskbar(context);
            initCardServices(context);
            RROverlayManager overlayManager = RROverlayManager.INSTANCE;
            overlayManager.registerChangedListener(OVERLAY_CHANGED_LISTENER);
            overlayManager.checkDynamicEnabledState();
        } else if (AppFeatureUtils.isTablet()) {
            recreateLauncher();
        }
    }
}
