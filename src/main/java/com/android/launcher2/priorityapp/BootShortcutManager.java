/*
 * Keeps a single shared copy of the most recent boot-shortcut intent and reports, through the
 * inherited notifyStateChanged, whether the current priority app counts as booted.
 * setBootShortcutIntent compares the booted state before and after replacing the intent and calls
 * PriorityMode.justifyPriorityApp only when IsDataFix switches on. setPanelWakeupInfo replaces the
 * intent and reports either a wake-up boot or a plain panel wake-up. isBootedPriorityApp reads the
 * priority app intent from PriorityMode, derives an ID and looks that ID up as a boolean extra in
 * the stored intent.
 */
package com.android.launcher2.priorityapp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.launcher2.utils.StateManager;

public class BootShortcutManager extends StateManager {
    private static final String TAG = "launcher:" + BootShortcutManager.class.getSimpleName();
    private static final String LEGACY_APP_MANAGER_PACKAGE_NAME = "jp.co.ricoh.advop.legacyappmanager";

    private static final BootShortcutManager INSTANCE = new BootShortcutManager();
    private Intent bootShortcutIntent;

    private BootShortcutManager() {}

    public static BootShortcutManager getInstance() {
        return INSTANCE;
    }

    public void setBootShortcutIntent(Context context, Intent intent) {
        // value before setting.
        boolean oldState = bootShortcutIntent == null ? false : isBootedPriorityApp(context);
        boolean oldDataFix = bootShortcutIntent == null ? false : bootShortcutIntent
                .getBooleanExtra("IsDataFix", false);

        bootShortcutIntent = intent;

        // value after setting.
        boolean newState = isBootedPriorityApp(context);
        // The new intent must be non-null, since it is read here directly.
        boolean newDataFix = bootShortcutIntent.getBooleanExtra("IsDataFix", false);

        // Booleans are mapped to BootState, so a change from false to true reaches listeners as
        // NO_BOOT to BOOT.
        notifyStateChanged(oldState ? BootState.BOOT : BootState.NO_BOOT,
                newState ? BootState.BOOT : BootState.NO_BOOT);

        // IsDataFixが新たに有効になった場合のみ優先アプリ復帰処理を実行する。
        if (!(oldDataFix)&&(newDataFix)){
            PriorityMode.getInstance().justifyPriorityApp(context);
        }
    }

    public enum BootState {
        NO_BOOT, BOOT, WAKEUP_BOOT
    }

    public void setPanelWakeupInfo(Context context, Intent intent) {
        bootShortcutIntent = intent;

        Boolean isBooted = isBootedPriorityApp(context);

        // The old state is always given as NO_BOOT; WAKEUP_BOOT marks a boot that came with a
        // panel wake-up.
        notifyStateChanged(BootState.NO_BOOT,
                isBooted ? BootState.WAKEUP_BOOT : BootState.NO_BOOT);

        // When the priority app is not booted, a second notification with a null old state tells
        // listeners only that the panel woke up.
        if (!isBooted) {
            notifyStateChanged(null, PanelWakeupState.WAKEUP);
        }
    }

    public enum PanelWakeupState {
        WAKEUP
    }

    /**
     * After a reset, isBootedPriorityApp returns false for the legacy package until a new intent
     * is set, but still true for any other package.
     */
    public void resetBootShortcutIntent() {
        Log.i(TAG, "resetBootShortcutIntent");
        bootShortcutIntent = null;
    }

    public boolean isPrioriySdkApp(Context context) {
        PriorityMode pm = PriorityMode.getInstance();
        Intent priorityAppIntent = pm.getPriorityAppCopyIntent(PriorityMode.eSettingsTarget.TARGET_COMMON_OR_CURRENTUSER);
        if (priorityAppIntent == null) {
            Log.i(TAG, "PriorityAppIntent is null.");
            return false;
        } else {
            Log.i(TAG, "isPrioriySdkApp: priorityAppIntent=" + priorityAppIntent.toUri(0));
        }

        if (!(LEGACY_APP_MANAGER_PACKAGE_NAME.equals(priorityAppIntent.getComponent()
                .getPackageName()))) {
            return false;
        }

        // A missing type extra defaults to -1, so only explicit types 4 or 5 return true.
        int priorityType = priorityAppIntent.getIntExtra("type", -1);

        return (priorityType == 0x4 || priorityType == 0x5);
    }

    public boolean isBootedPriorityApp(Context context) {
        PriorityMode pm = PriorityMode.getInstance();
        // 通常画面の優先機能設定値を取得
        Intent priorityAppIntent = pm.getPriorityAppCopyIntent(PriorityMode.eSettingsTarget.TARGET_COMMON_OR_CURRENTUSER);
        if (priorityAppIntent == null) {
            Log.i(TAG, "PriorityAppIntent is null.");
            return false;
        } else {
            Log.i(TAG, "isBootedPriorityApp: priorityAppIntent=" + priorityAppIntent.getComponent().getPackageName());
        }

        // 優先機能タイプを取得
        int packageType = -1;
        // Non-legacy packages return true before the stored intent is consulted, so they count as
        // booted even when none is set.
        if (!(LEGACY_APP_MANAGER_PACKAGE_NAME.equals(priorityAppIntent.getComponent()
                .getPackageName()))) {
            // レガシーアプリ以外はtrueで返す。
            return true;
        }
        packageType = priorityAppIntent.getIntExtra("type", -1);
        int packageClassType = priorityAppIntent.getIntExtra("icon_code", -1);

        // 優先機能ID判定
        int priorityId = packageClassType;
        if (packageType == 0x4 || packageType == 0x5) {
            priorityId = priorityAppIntent.getIntExtra("info_0", -1);
        }
        // 特定のicon_codeは優先機能ID 1として扱う
        if (packageClassType == 0x0 || packageClassType == 0x1B || packageClassType == 0x23) {
            priorityId = 1;
        }

        if (bootShortcutIntent == null) {
            Log.i(TAG, "bootShortcutIntent is null.");
            return false;
        }
        // （優先機能ID、true）が含まれていた場合のみtrueを返す。
        return bootShortcutIntent.getBooleanExtra(String.valueOf(priorityId), false);
    }
}
