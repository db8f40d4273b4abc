/*
 * Turns callbacks from the ZoomSettingDispatcher singleton into calls on the float handle and tips
 * controllers that ZoomUiManager hands out. The constructor resolves three settings URIs and then
 * registers itself, so onSettingChanged can tell which setting changed by comparing the incoming
 * Uri with the stored ones. Broadcasts, package removals and user switches are forwarded after
 * only light checks, and a broadcast action other than the multi-app removal is logged and
 * dropped.
 */
package com.oplus.zoom.ui.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;

import com.oplus.zoom.common.ZoomSettingDispatcher;
import com.oplus.zoom.ui.ZoomUiManager;

public class ZoomUiObserver implements ZoomSettingDispatcher.CallbackListener {
    private static final String TAG = "ZoomUiObserver";
    private final Context mContext;

    private final ZoomUiManager mUiManager;
    private static final int FLAG_IN_CHILD_MODE = 1;
    private static final int FLAG_IN_ZEN_MODE = 1;
    private static final int FLAG_IN_SUPERPOWER_MODE = 1;
    private static final int USER_HANDLE = 10000;
    private final Uri mZenModeSetting;
    private final Uri mChildModeSetting;
    private final Uri mSuperPowerModeSetting;
    private static final String ACTION_MULTI_APP_REMOVED = "oplus.intent.action.MULTI_APP_PACKAGE_REMOVED";

    public ZoomUiObserver(Context context, ZoomUiManager uiManager) {
        mContext = context;
        mUiManager = uiManager;
        mSuperPowerModeSetting = Settings.System.getUriFor("super_powersave_launcher_enter");
        mChildModeSetting =
                Settings.Global.getUriFor("children_mode_on");
        mZenModeSetting =
                Settings.Secure.getUriFor("op_breath_mode_status");
        // Registration comes last so the three URI fields are already set if the dispatcher calls
        // back at once.
        ZoomSettingDispatcher.getInstance().addCallbackListener(this);
    }

    /**
     * Only the multi-app removal action does anything; a missing data Uri or an empty package name
     * logs a warning and stops before the controller is called.
     */
    @Override
    public void onBroadCastReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case ACTION_MULTI_APP_REMOVED:
                Uri uri = intent.getData();
                if (uri == null) {
                    UiLogUtils.w("ACTION_MULTI_APP_REMOVED uri is null");
                    break;
                }
                // For a package Uri such as package:com.example.app the scheme-specific part is
                // com.example.app.
                String packageName = uri.getSchemeSpecificPart();
                if (TextUtils.isEmpty(packageName)) {
                    UiLogUtils.w("ACTION_MULTI_APP_REMOVED pkgName is null");
                    break;
                }
                UiLogUtils.i("Receive broadcast : " + "ACTION_MULTI_APP_REMOVED" + " " + packageName);
                // Removed multi-app packages belong to user 999
                mUiManager.getFloatHandleController().onPackageRemove(packageName, 999);
                break;
            default:
                UiLogUtils.w("Invalid action : " + action + " will be ignore!");
                break;
        }
    }

    @Override
    public void onPackageRemove(String packageName, int user) {
        UiLogUtils.d(" onPackageRemoved = " + packageName + " uid = " + user);
        // The value passed in is turned into a user id by UserHandle.getUserId, which divides by
        // the per-user uid range of 100000, so a value of 1010123 matches a handle stored for user
        // 10.
        mUiManager.getFloatHandleController().onPackageRemove(packageName, UserHandle.getUserId(user));
    }

    @Override
    public void onSettingChanged(boolean flag, Uri uri, int mode) {
        // Any exception from reading settings or from the controllers is caught and logged here,
        // so it never reaches the dispatcher; a Uri matching none of the three fields falls
        // through with no effect.
        try {
            if (uri.equals(mSuperPowerModeSetting)) {
                // Read for user 0 with a default of 0, so a missing value counts as off.
                int superPowerMode = Settings.System.getIntForUser(mContext.getContentResolver(),
                        "super_powersave_launcher_enter",
                        0, 0);
                mUiManager.getFloatHandleController().updateSupperPowerModeState(superPowerMode == FLAG_IN_SUPERPOWER_MODE);
                // Tips are hidden only on entering the mode; leaving it changes nothing here.
                if (superPowerMode == FLAG_IN_SUPERPOWER_MODE) {
                    mUiManager.getTipsController().hideAllTipsView();
                }
                UiLogUtils.d(TAG, "updateSuperPowerModeEnable superPowerMode:" + superPowerMode);
            } else if (uri.equals(mChildModeSetting)) {
                // The Global and Secure reads below take no user argument, unlike the System read
                // above; both default to 0.
                int childMode = Settings.Global.getInt(mContext.getContentResolver(),
                        "children_mode_on",
                        0);
                mUiManager.getFloatHandleController().updateChildModeState(childMode == FLAG_IN_CHILD_MODE);
                UiLogUtils.d(TAG, "updateChildModeEnable childMode:" + childMode);
            } else if (uri.equals(mZenModeSetting)) {
                int zenMode = Settings.Secure.getInt(mContext.getContentResolver(),
                        "op_breath_mode_status",
                        0);
                mUiManager.getFloatHandleController().updateZenModeState(zenMode == FLAG_IN_ZEN_MODE);
                UiLogUtils.d(TAG, "updateZenModeEnable zenMode:" + zenMode);
            }
        } catch (Exception e) {
            UiLogUtils.e(TAG, "onSettingChanged error, e: ", e);
        }
    }

    /**
     * The tips controller is told before the float handle controller.
     */
    @Override
    public void onUserSwitched(int i) {
        UiLogUtils.d(" onUserSwitched userId = " + i);
        mUiManager.getTipsController().onUserSwitch(i);
        mUiManager.getFloatHandleController().onUserSwitched(i);
    }
}
