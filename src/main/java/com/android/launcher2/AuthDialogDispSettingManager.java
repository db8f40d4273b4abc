/*
 * Holds one process-wide setting for whether an auth dialog is shown, and reports each change
 * through StateManager.notifyStateChanged with the old and new values. The setting stays UNKNOWN
 * until the first set. The single instance comes from a holder class, so it is built on the first
 * getInstance call.
 */
package com.android.launcher2;

import android.util.Log;

import com.android.launcher2.utils.StateManager;

public final class AuthDialogDispSettingManager extends StateManager {
    private static final String TAG = "Launcher.AuthDialogManager";

    public enum AuthDialogDispSetting {
        UNKNOWN, // 不明
        DISP, // ダイアログを表示する場合
        NO_DISP // ダイアログを表示しない場合
    }

    private AuthDialogDispSetting mAuthDialogDispSetting = AuthDialogDispSetting.UNKNOWN;

    /**
     * コンストラクタ.
     */
    private AuthDialogDispSettingManager() {
        super();
    }

    public void setAuthDialogDispSetting(boolean isNotDispDialog) {
        Log.i(TAG, "setAuthDialogDispSetting:" + isNotDispDialog);
        AuthDialogDispSetting oldState = mAuthDialogDispSetting;
        // The flag is inverted: true gives NO_DISP and false gives DISP, so after any call the
        // value is never UNKNOWN again.
        mAuthDialogDispSetting = isNotDispDialog ? AuthDialogDispSetting.NO_DISP
                : AuthDialogDispSetting.DISP;
        AuthDialogDispSetting newState = mAuthDialogDispSetting;
        // Old and new can be equal when the same flag is set twice in a row; the notification is
        // still sent.
        notifyStateChanged(oldState, newState);
    }

    public AuthDialogDispSetting getAuthDialogDispSetting() {
        Log.i(TAG, "getAuthDialogDispSetting:" + mAuthDialogDispSetting);
        return mAuthDialogDispSetting;
    }

    /**
     * 初期化をオンデマンドホルダー方式で実装.
     */
    private static class AuthDialogDispSettingManagerHolder {
        private static final AuthDialogDispSettingManager instance = new AuthDialogDispSettingManager();
    }

    /**
     * インスタンス取得.
     *
     * @return インスタンス
     */
    public static AuthDialogDispSettingManager getInstance() {
        return AuthDialogDispSettingManagerHolder.instance;
    }
}
