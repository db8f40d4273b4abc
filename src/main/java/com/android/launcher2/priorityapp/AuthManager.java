/*
 * Keeps the device's authentication setting and login state as a singleton, derived from two
 * intents: a restriction-setting intent stored by setAuthSettingIntent and a state intent whose
 * arrival through setAuthStateIntent recomputes everything. That recompute decodes bit fields into
 * AuthSetting and AuthState, rebuilds the list of apps barred from launching, reloads user
 * priority settings on a state change and calls notifyStateChanged. isDisableApp and
 * isDisableProgram then decide whether an app may start. A broadcast receiver tracks external-auth
 * login separately, and a saved setting intent lets callers detect setting changes across a
 * logout.
 */
package com.android.launcher2.priorityapp;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.android.launcher2.IndividualInfo;
import com.android.launcher2.utils.StateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AuthManager extends StateManager {
    private final static String TAG = "launcher:" + AuthManager.class.getSimpleName();

    private final static AuthManager INSTANCE = new AuthManager();

    public static final String INTENT_KEY_CER_STATE_TICKET_INFO_EXIST = "ticket_info_exist";
    private static final String INTENT_KEY_USER_NAME         = "user_name";

    /** 認証制限設定のIntent key 値[int拡張]. */
    public static final String INTENT_KEY_CER_STETTING_LIMIT_FUNC_SYS = "limit_func_sys";
    /** 認証状態のIntent key 値[int拡張]. */
    public static final String INTENT_KEY_CER_STATE_LIMIT_FUNC_SYS = "limit_func_sys";
    /**
     * The ticket extra must equal exactly this value for isTicketInfoExist to be true, whereas
     * getEntryId accepts any positive value.
     */
    private static final int VALUE_EXIST_TICKET_INFO                  = 1;
    /** 外部認証機能の有効設定/無効設定のIntent key 値[boolean拡張]. */
    public static final String INTENT_KEY_EXTERNAL_AUTH  = "external_auth";

    // 認証制限設定変更時のパラメータ定義.
    /** 認証制限設定に変更あり. */
    public static final int CERSETTING_CHANGED  = 1;
    /** 認証制限設定に変更なし. */
    public static final int CERSETTING_EQUAL    = 2;
    /** 認証制限設定なし. */
    public static final int CERSETTING_NULL     = 3;

    // 起動不可アプリ拡張名定義 start
    private static final String EXTRA_DISABLE_APP_LIST = "disable_app_list";
    private static final String SPLIT_KEY = "/";
    /**
     * Each disable-list entry must split on the slash into exactly two parts, package then
     * activity, or the fixed package then an icon code; any other count is logged and skipped.
     */
    private static final int DISABLE_APP_INFO_SPLIT_SIZE = 2;
    // 起動不可アプリ拡張名定義 end

    private static final List<AclAppInfo> ALWAYS_VISIBLE_APP_LIST = new ArrayList<AclAppInfo>();
    /**
     * Maps a package/activity key to another activity name that containsInAppList retries with, so
     * a list entry naming the mapped activity also covers launches of the key's activity, but not
     * the other way round.
     */
    private static final HashMap<String, String> CORRECT_ACTIVITY_NAME_MAP;

    static {
        // Consulted only while the state is UNKNOWN: these entries stay launchable and everything
        // else is treated as disabled.
        ALWAYS_VISIBLE_APP_LIST
                .add(new AclAppInfo("jp.co.ricoh.advop.settingsroot",
                        "jp.co.ricoh.advop.settingsroot.activity.MainActivity"));
        ALWAYS_VISIBLE_APP_LIST.add(new AclAppInfo("com.android.gallery3d",
                "com.android.gallery3d.app.Gallery"));
        ALWAYS_VISIBLE_APP_LIST.add(new AclAppInfo("jp.co.ricoh.advop.simpleprinter",
                "jp.co.ricoh.advop.simpleprinter.ui.MainActivity"));
        // Icon-code entry, reached through isAclApp(int) when the queried package is null or the
        // fixed package name.
        ALWAYS_VISIBLE_APP_LIST.add(new AclAppInfo(3));

        // The double-brace initializer builds an anonymous HashMap subclass; the map itself stays
        // mutable, but this class only reads it.
        HashMap<String, String> correct_activity_name_tmp = new HashMap<String, String>() {
            {
                put("jp.co.ricoh.advop.simplecopy/jp.co.ricoh.advop.simplecopy.activity.MainActivity",
                        "jp.co.ricoh.advop.simplecopy.activity.LaunchActivity");
                put("jp.co.ricoh.advop.scanner/jp.co.ricoh.advop.scanner.activity.MainActivity",
                        "jp.co.ricoh.advop.scanner.activity.LaunchActivity");
                put("jp.co.ricoh.advop.simplefax/jp.co.ricoh.advop.simplefax.activity.MainActivity",
                        "jp.co.ricoh.advop.simplefax.activity.LaunchActivity");
            }
        };
        CORRECT_ACTIVITY_NAME_MAP = correct_activity_name_tmp;
    }

    /**
     * The latest setting intent; setAuthSettingIntent only stores it, and nothing is recomputed
     * from it until setAuthStateIntent runs.
     */
    private Intent cerSettingIntent;
    private Intent cerStateIntent;
    /**
     * A reference kept from a logout for compareLogoutCerSettingIntent; null until saved and again
     * after resetLogoutCerSettingIntent.
     */
    private Intent logoutCerSettingIntent;

    /** AP権限外部認証のreceiver. */
    private BroadcastReceiver mExternalAuthReceiver = new ExternalAuthReceiver();
    /** receiverが登録されているかを保持する. */
    private boolean isReceiverRegistered = false;

    public enum AuthSetting {
        /** セッティングステート初期化. */
        INIT,
        /** 本体操作OFF. */
        OFF,
        /** 管理者操作のみ(CER-03). */
        ADMIN_ONLY,
        /** ユーザ操作可能設定(CER-02/CER-01). */
        ON
    }
    /**
     * Stays INIT until both intents are present and chanageSettingAndState has run once.
     */
    private AuthSetting mCurrentSetting = AuthSetting.INIT;

    public enum AuthState {
        /** 本体操作OFF. */
        UNKNOWN,
        /** 未ログイン. */
        LOGOUT,
        /** ユーザLogin中. */
        USER_LOGIN,
        /** 管理者Login中. */
        ADMIN_LOGIN
    }
    /**
     * UNKNOWN until the first full recompute; while it stays UNKNOWN only the always-visible list
     * may launch.
     */
    private AuthState mCurrentState = AuthState.UNKNOWN;

    public enum ExternalAuthSetting {
        /** 外部認証設定 UNKNOWN. */
        UNKNOWN,
        /** 外部認証設定 ON. */
        ON,
        /** 外部認証設定 OFF. */
        OFF
    }
    private ExternalAuthSetting mExternalAuthSetting = ExternalAuthSetting.UNKNOWN;

    public enum ExternalAuthState {
        /** 外部認証状態 UNKNOWN. */
        UNKNOWN,
        /** 外部認証状態 LOGIN. */
        LOGIN,
        /** 外部認証状態 LOGOUT. */
        LOGOUT
    }
    /**
     * Starts as LOGOUT and changes only through ExternalAuthReceiver broadcasts, independently of
     * both intents.
     */
    private ExternalAuthState mExternalAuthState = ExternalAuthState.LOGOUT;

    /**チケット情報保持フラグ */
    private boolean isTicketInfoExist = false;

    //起動不可アプリリスト保持用
    private List<AclAppInfo> mDisableAppList = new ArrayList<AclAppInfo>();

    private AuthManager() {
    }

    public static AuthManager getInstance() {
        return INSTANCE;
    }

    public AuthSetting getCurrentSetting() {
        return mCurrentSetting;
    }

    public AuthState getCurrentState() {
        return mCurrentState;
    }

    public ExternalAuthSetting getExternalAuthSetting() {
        return mExternalAuthSetting;
    }

    public ExternalAuthState getExternalAuthState() {
        return mExternalAuthState;
    }

    /**
     * チケット情報保持フラグを返却する。
     *
     * @return  チケット情報保持フラグ(true:チケット情報保持あり、false:チケット情報保持なし)
     */
    public boolean isTicketInfoExist() {
        Log.i(TAG, "isTicketInfoExist():" + isTicketInfoExist);
        return isTicketInfoExist;
    }

    /**
     * 認証制限設定Intentを設定する.
     *
     * @param intent 認証制限設定Intent
     */
    public void setAuthSettingIntent(Intent intent) {
        this.cerSettingIntent = intent;
    }

    /**
     * 認証状態Intentを設定する.
     *
     * @param intent 認証状態Intent
     */
    public void setAuthStateIntent(Intent intent) {
        // The setting intent must already be set for this call to change anything but the disable
        // list.
        this.cerStateIntent = intent;

        final AuthState oldState = getCurrentState();
        final AuthSetting oldSetting = getCurrentSetting();

        // Returns false and leaves every field untouched when either intent is still null, so old
        // and new values compare equal below and no notification goes out.
        chanageSettingAndState();

        final AuthState newState = getCurrentState();
        final AuthSetting newSetting = getCurrentSetting();

        // Rebuilt on every call, even when neither state nor setting changed and even when the
        // setting intent is still missing.
        updateDisableAppList();

        // A state change takes precedence: listeners then get only the state pair even if the
        // setting changed too, and priority settings are reloaded for the new entry id before they
        // are notified.
        if (oldState != newState) {
            PriorityMode.getInstance().loadUserPrioritySettings(getEntryId());
            PriorityMode.getInstance().setOverRideUserPrioritySetting(getEntryId(), getUserCustomizePriorityFuncId());

            notifyStateChanged(oldState, newState);
        } else if (oldSetting != newSetting) {
            notifyStateChanged(oldSetting, newSetting);
        }
    }

    private boolean chanageSettingAndState() {
        boolean result = false;
        // check intent is null
        if (this.cerSettingIntent != null && this.cerStateIntent != null) {
            // get Intent
            final int cerSetting = this.cerSettingIntent.getIntExtra(INTENT_KEY_CER_STETTING_LIMIT_FUNC_SYS, 0);
            // Missing extras default to 0 or false, so an empty setting gives OFF and an empty
            // state has every bit clear, which counts as permitted below.
            final boolean externalAuth = this.cerSettingIntent.getBooleanExtra(INTENT_KEY_EXTERNAL_AUTH, false);
            final int cerState = this.cerStateIntent.getIntExtra(INTENT_KEY_CER_STATE_LIMIT_FUNC_SYS, 0);
            final int ticketInfoExist = this.cerStateIntent.getIntExtra(INTENT_KEY_CER_STATE_TICKET_INFO_EXIST, 0);

            Log.i(TAG, "cerSetting=" + cerSetting);
            Log.i(TAG, "cerState=" + cerState);
            Log.i(TAG, "ticketInfoExist=" + ticketInfoExist);

            // チケット情報保持フラグ設定
            isTicketInfoExist = ticketInfoExist == VALUE_EXIST_TICKET_INFO;

            // get bool
            final boolean isMachineAdminAuth = (cerSetting & 0x01) != 0;
            final boolean isUserAdminAuth = (cerSetting & 0x02) != 0;
            final boolean isDocumentAdminAuth = (cerSetting & 0x04) != 0;
            final boolean isNetworkAdminAuth = (cerSetting & 0x08) != 0;
            final boolean isUserAuth = (cerSetting & 0x10) != 0;
            // Example: setting 0x12 has both the user-admin and user bits and gives ON; 0x01 gives
            // ADMIN_ONLY; 0x10 or 0x20 alone sets none of the four admin bits checked and gives
            // OFF.
            final boolean isSupervisorAuth = (cerSetting & 0x20) != 0;

            // check state and settings.
            if (isUserAdminAuth && isUserAuth) {
                this.mCurrentSetting = AuthSetting.ON;
            } else if (!isUserAdminAuth && !isMachineAdminAuth && !isDocumentAdminAuth && !isNetworkAdminAuth) {
                this.mCurrentSetting = AuthSetting.OFF;
            } else {
                this.mCurrentSetting = AuthSetting.ADMIN_ONLY;
            }

            // State bits are inverted: a clear bit means that kind of authentication is permitted,
            // a set bit means it is not.
            final boolean machineAdminPermission = (cerState & 0x01) == 0;
            final boolean userAdminPermission = (cerState & 0x02) == 0;
            final boolean documentAdminPermission = (cerState & 0x04) == 0;
            final boolean networkAdminPermission = (cerState & 0x08) == 0;
            final boolean userAuthPermission = (cerState & 0x10) == 0;
            final boolean supervisorPermission = (cerState & 0x20) == 0;
            // Example with setting 0x12: state 0 gives USER_LOGIN; state 0x10 fails the user check
            // but 0x02 is clear, giving ADMIN_LOGIN; state 0x12 fails both and gives LOGOUT.
            if (isUserAuth && userAuthPermission) {
                this.mCurrentState = AuthState.USER_LOGIN;
            } else if ((isMachineAdminAuth && machineAdminPermission)
                    || (isUserAdminAuth && userAdminPermission) || (isDocumentAdminAuth && documentAdminPermission)
                    || (isNetworkAdminAuth && networkAdminPermission) || (isSupervisorAuth && supervisorPermission)) {
                this.mCurrentState = AuthState.ADMIN_LOGIN;
            } else {
                this.mCurrentState = AuthState.LOGOUT;
            }

            this.mExternalAuthSetting = (externalAuth) ? ExternalAuthSetting.ON : ExternalAuthSetting.OFF;
            result = true;
        }
        return result;
    }

    /**
     * Get Entry Id.
     *
     * @return Entry Id.
     */
    public long getEntryId() {
        // Returns -1 without a state intent or when the ticket extra is not positive; the entry id
        // is read as a double, defaults to -1 and is truncated toward zero by the cast.
        long entryId = -1;
        if (cerStateIntent != null) {
            int ticketInfoExist = cerStateIntent.getIntExtra(
                    INTENT_KEY_CER_STATE_TICKET_INFO_EXIST, 0);
            if (ticketInfoExist > 0) {
                entryId = (long) cerStateIntent.getDoubleExtra(
                        "ticket_info_entryid", -1);
            }
        }
        return entryId;
    }

    /**
     * Get USER ID.
     *
     * @return USER ID. <null, if user(USER_ID) is not logged in.>
     */
    public String getUserId() {
        return cerStateIntent == null ? null : cerStateIntent.getStringExtra(
                "user_id");
    }

    /**
     * 認証ユーザ優先設定時に使用するファンクションIDの取得
     *
     * @return ファンクションID(マシン優先設定時はnull)
     */
    public String getUserCustomizePriorityFuncId() {
        return cerStateIntent == null ? null : cerStateIntent.getStringExtra(
                "priority_func_id");
    }

    /**
     * フロントアプリログアウト時のCER設定Intentを保持する.
     */
    public void saveLogoutCerSettingIntent() {
        // logout状態のCER設定Intentの保持
        Log.i(TAG, "saveLogoutCerSettingIntent");
        // Keeps a reference, not a copy; a later setAuthSettingIntent points the current field at
        // another intent and leaves this one for comparison.
        this.logoutCerSettingIntent = this.cerSettingIntent;
    }

    /**
     * パネル復帰時のCER設定と、保持しているログアウト時のCER設定を比較する.
     *
     * @return CER設定変更あり(CERSETTING_CHANGED),変更なし(CERSETTING_EQUAL),CER設定なし(CERSETTING_NULL)
     */
    public int compareLogoutCerSettingIntent() {
        // Only the restriction bit field and the external-auth flag are compared, and other extras
        // are ignored; without a saved logout intent the result is CERSETTING_NULL.
        int ret = CERSETTING_NULL;

        if (this.cerSettingIntent != null && this.logoutCerSettingIntent != null) {
            // Intentの値取得
            final int cerSetting = this.cerSettingIntent.getIntExtra(INTENT_KEY_CER_STETTING_LIMIT_FUNC_SYS, 0);
            final boolean externalAuth = this.cerSettingIntent.getBooleanExtra(INTENT_KEY_EXTERNAL_AUTH, false);
            //ログアウト時のIntent値取得
            final int logoutCerSetting = this.logoutCerSettingIntent.getIntExtra(INTENT_KEY_CER_STETTING_LIMIT_FUNC_SYS, 0);
            final boolean logoutExternalAuth = this.logoutCerSettingIntent.getBooleanExtra(INTENT_KEY_EXTERNAL_AUTH, false);

            if (cerSetting == logoutCerSetting && externalAuth == logoutExternalAuth) {
                // 認証制限設定に変更なし.
                ret = CERSETTING_EQUAL;
            } else {
                // 認証制限設定に変更あり.
                ret = CERSETTING_CHANGED;
           }
           Log.i(TAG, "compareLogoutCerSettingIntent:" + ret + " cerSetting:" + logoutCerSetting + " to " + cerSetting
                   + " externalAuth:" + logoutExternalAuth + " to " + externalAuth);
         } else {
             Log.e(TAG, "compareLogoutCerSettingIntent: cerSetting=null!");
             ret = CERSETTING_NULL;
         }

        return ret;
    }

    /**
     * 保持しているログアウト時のCER設定intentをクリアする
     */
    public void resetLogoutCerSettingIntent() {
        this.logoutCerSettingIntent = null;
    }

    /**
     * AP権限外部認証の状態変更を通知するブロードキャストを受け取るためのレシーバ.
     *
     */
    public class ExternalAuthReceiver extends BroadcastReceiver {
        /** ログイン通知インテントアクション. */
        public static final String INTENT_NOTIFY_CTL_EXTERNAL_AUTH_LOGIN =
                "jp.co.ricoh.advop.auth.NOTIFY_CTL_EXTERNAL_AUTH_LOGIN";
        /** ログアウト通知インテントアクション. */
        public static final String INTENT_NOTIFY_CTL_EXTERNAL_AUTH_LOGOUT =
                "jp.co.ricoh.advop.auth.NOTIFY_CTL_EXTERNAL_AUTH_LOGOUT";

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.i("Launcher", "ExternalAuthReceiver>>> " + intent.toUri(0));
            // Any other action is ignored; the filter built in registerReceiver admits only these
            // two.
            final String action = intent.getAction();
            if (INTENT_NOTIFY_CTL_EXTERNAL_AUTH_LOGIN
                    .equals(action)) {
                mExternalAuthState = ExternalAuthState.LOGIN;
            } else if (INTENT_NOTIFY_CTL_EXTERNAL_AUTH_LOGOUT.equals(action)) {
                mExternalAuthState = ExternalAuthState.LOGOUT;
            }
        }
    }

    public void registerReceiver(final Context context) {
        Log.i("LauncherLocked", ">>> register ExternalAuthReceiver " + isReceiverRegistered);
        // The flag stops a second call from registering the same receiver twice and lets
        // unregisterReceiver skip the platform call, which throws for an unregistered receiver.
        if (!isReceiverRegistered) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(ExternalAuthReceiver.INTENT_NOTIFY_CTL_EXTERNAL_AUTH_LOGIN);
            filter.addAction(ExternalAuthReceiver.INTENT_NOTIFY_CTL_EXTERNAL_AUTH_LOGOUT);
            context.registerReceiver(mExternalAuthReceiver, filter);
            isReceiverRegistered = true;
        }
    }

    public void unregisterReceiver(final Context context) {
        Log.i("LauncherLocked", ">>> unregister ExternalAuthReceiver " + isReceiverRegistered);
        if (isReceiverRegistered) {
            context.unregisterReceiver(mExternalAuthReceiver);
            isReceiverRegistered = false;
        }
    }

    public boolean isDisableApp(final String packageName, final String activityName, final int iconCode) {
        Log.i(TAG, "isDisableApp size: " + mDisableAppList.size() + " pkg: " + packageName + " act:"
                + activityName + " icon: " + iconCode + " mCurrentState:" + mCurrentState);
        // In UNKNOWN state the answer is inverted: anything missing from the always-visible list
        // is disabled; otherwise only entries on the list from the state intent are disabled.
        final boolean result = AuthState.UNKNOWN.equals(mCurrentState) ?
                !containsInAppList(ALWAYS_VISIBLE_APP_LIST, packageName, activityName, iconCode) :
                    containsInAppList(mDisableAppList, packageName, activityName, iconCode);

        return result;
    }

    public boolean isDisableApp(final Intent intent) {
        boolean result = false;

        // A null intent or one without an explicit component returns false, so the launch is not
        // blocked.
        if (intent != null) {
            final ComponentName componentName = intent.getComponent();
            if (componentName != null) {
                final String packageName = componentName.getPackageName();
                final String activityName = componentName.getClassName();
                final int iconCode = IndividualInfo.getIconCode(intent);

                result = isDisableApp(packageName, activityName, iconCode);
            }
        }

        return result;
    }

    /**
     * プログラムの起動可否を判定する.
     *
     * @param programID プログラムID
     * @return true stopping. false running.
     */
    public boolean isDisableProgram(final String programID) {
        Log.i(TAG, "isDisableApp size: " + mDisableAppList.size() + "mCurrentState:" + mCurrentState);

        boolean result = false;

        // The fixed package is never reported disabled here, whatever the state.
        if (!"jp.co.ricoh.advop.legacyappmanager".equals(programID)) {
            if (AuthState.UNKNOWN.equals(mCurrentState)) {
                result = !containsInAppList(ALWAYS_VISIBLE_APP_LIST, programID);
            } else {
                result = containsInAppList(mDisableAppList, programID);
            }
        }

        return result;
    }

    private boolean containsInAppList(
            final List<AclAppInfo> appInfoList, final String packageName, final String activityName, final int iconCode) {
        boolean found = false;

        // A null package or the fixed package switches to icon-code matching; otherwise the
        // component is matched by name, then retried with the mapped activity name.
        if (packageName != null && !"jp.co.ricoh.advop.legacyappmanager".equals(packageName)) {
            for (AclAppInfo appInfo : appInfoList) {
                if (appInfo.isAclApp(packageName, activityName)) {
                    found = true;
                    Log.i(TAG, "found app: " + packageName + "/" + activityName);
                    break;
                }
            }

            if (!found) {
                // A null activity name turns into the text null in this key, so the map finds
                // nothing.
                String componentName = packageName + "/" + activityName;
                String correctActivityName = CORRECT_ACTIVITY_NAME_MAP.get(componentName);
                if (correctActivityName != null) {
                    Log.d(TAG, "re check correct activity name:" + correctActivityName);
                    for (AclAppInfo appInfox : appInfoList) {
                        if (appInfox.isAclApp(packageName, correctActivityName)) {
                            found = true;
                            Log.i(TAG, "found app: " + packageName + "/" + correctActivityName);
                            break;
                        }
                    }
                }
            }

            if (!found) {
                Log.i(TAG, "not found app: " + packageName + "/" + activityName);
            }
        } else {
            // Name-based entries hold ICON_CODE_DEFAULT_VALUE, so a query with icon code -1
            // matches the first of them.
            for (AclAppInfo appInfo : appInfoList) {
                if (appInfo.isAclApp(iconCode)) {
                    found = true;
                    Log.i(TAG, "found app: " + iconCode);
                    break;
                }
            }

            if (!found) {
                Log.i(TAG, "not found app: " + iconCode);
            }
        }

        return found;
    }

    /**
     * プログラム一覧に、指定されたパッケージがあるかを調べる.
     *
     * @param appInfoList プログラム一覧
     * @param packageName 調べるパッケージ名
     * @return true contained.
     */
    private boolean containsInAppList(
            final List<AclAppInfo> appInfoList, final String packageName) {
        boolean found = false;

        // A null package returns false, which isDisableProgram turns into disabled while the state
        // is UNKNOWN.
        if (packageName != null) {
            for (AclAppInfo appInfo : appInfoList) {
                if (appInfo.isAclApp(packageName)) {
                    found = true;
                    Log.i(TAG, "found package: " + packageName);
                    break;
                }
            }

            if (!found) {
                Log.i(TAG, "not found package: " + packageName);
            }
        }

        return found;
    }

    private void updateDisableAppList() {
        Log.d(TAG, "setDisableAppList : [clear]appList");
        // Cleared first, so a missing state intent or disable list leaves nothing disabled outside
        // the UNKNOWN state.
        mDisableAppList.clear();
        if (cerStateIntent != null) {
            Log.d(TAG, "cerStateIntent is not null");
            ArrayList<String> disableAppLocalList = cerStateIntent.getStringArrayListExtra(EXTRA_DISABLE_APP_LIST);
            if (disableAppLocalList != null) {
                Log.d(TAG, "disableAppLocalList is not null");
                for(int iCnt=0; iCnt<disableAppLocalList.size(); iCnt++) {
                    final String disableAppLocalInfo = disableAppLocalList.get(iCnt);
                    // Example: pkg/act gives a name entry; the fixed package with a numeric second
                    // part gives an icon-code entry, and a non-numeric one is logged and dropped;
                    // pkg/ splits into one part and is skipped.
                    final String[] disableApp =disableAppLocalInfo.split(SPLIT_KEY);
                    // 起動不可アプリ情報の形式を念のためチェックする
                    if (disableApp != null && disableApp.length == DISABLE_APP_INFO_SPLIT_SIZE){
                        if (!"jp.co.ricoh.advop.legacyappmanager".equals(disableApp[0])) {
                            mDisableAppList.add(new AclAppInfo(disableApp[0], disableApp[1]));
                            Log.d(TAG, "[Add]disableApp pkg: " + disableApp[0] + " act: " + disableApp[1]);
                        } else {
                            try {
                                mDisableAppList.add(new AclAppInfo(Integer.valueOf(disableApp[1])));
                                Log.d(TAG, "[Add]disableApp icon: " + disableApp[1]);
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "invalid value", e);
                            }
                        }
                    } else {
                        Log.e(TAG, "addDisableAppInfo invalid value: " + disableAppLocalInfo);
                    }
                }
            } else {
                Log.d(TAG, "disableAppLocalList is null / disableAppList size : " + mDisableAppList.size());
            }
        }
    }

    /**
     * Get Current User Name.
     *
     * @return Use Name. <null, if Intent is null.>
     */
    public String getCurrentUserName() {
        // Null both before any state intent arrives and when the intent lacks the user-name extra;
        // AclErrorDialog leaves out its feedback line in that case.
        String userName = null;
        if (cerStateIntent == null) {
            Log.w(TAG, "getCurrentUserName cerStateIntent is null");
        } else {
            userName = cerStateIntent.getStringExtra(INTENT_KEY_USER_NAME);
        }
        return userName;
    }
}
