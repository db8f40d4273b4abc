/*
 * Holds the launcher's home-key customization settings and acts on them. A single eager instance
 * wraps one HomekeyCustomSetting store. Getters read the enabled flag, mode, allocated app, system
 * home-key icon setting and default-home transition permission; with a null context they fall back
 * to the DEF_VALUE_ constants. Setters write to the store first and then trigger side effects:
 * they restart FunctionKeyService, broadcast the home icon type, turn SystemHomeKeyBlockManager
 * blocking on or off, and broadcast the current settings. A three-state machine, moved by the
 * first launch and by weekly-timer code input, decides whether startAllocatedApp launches the
 * allocated app's intent.
 */
package com.android.launcher2.customhomekey;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.android.launcher2.LauncherApplication;
import com.android.launcher2.LauncherModel;
import com.android.launcher2.PreferenceActivitySetting;
import com.android.launcher2.functionkey.FunctionKeyService;
import com.android.launcher2.utils.SystemHomeKeyBlockManager;

import java.util.List;

/**
 * ホームキーカスタム設定管理
 *
 */
public class HomekeyCustomManager {

    // シングルトンオブジェクト
    private static final HomekeyCustomManager INSTANCE = new HomekeyCustomManager();

    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "Launch:HKMng";

    // Intentに指定するキー
    public static final String INTENT_KEY_ENABLE = "enable";
    /**
     * Extra keys written by sendNotifyHomeKeySetting; the enable extra is an int built from the
     * INTENT_VALUE_ constants, not a boolean.
     */
    public static final String INTENT_KEY_MODE = "mode";
    public static final String INTENT_KEY_PACKAGE = "package";
    public static final String INTENT_KEY_DISP_STATE = "DISP_STATE";

    // Intentに指定する値
    public static final int INTENT_VALUE_ENABLE = 1;
    /**
     * Enabled maps to 1 and disabled to 0 in the settings broadcast.
     */
    public static final int INTENT_VALUE_NOT_ENABLE = 0;

    // 起動元の種類
    public enum StartupReason {
        /**
         * ホームキーが押下された
         */
        PUSH_HOME_KEY,
        /**
         * 上記以外
         */
        OTHER;
    }

    /**
     * 指定する操作の種類
     */
    public enum SettingRequestType {
        /**
         * 現在設定されている値を取得する（デフォルト値）
         */
        CURRENT,
        /**
         * 設定画面に渡すためのアプリ情報を取得する
         */
        FROM_PREFERENCE;
    }

    /**
     * 割り当てアプリの設定結果
     */
    public enum AllocatedAppSettingResult {
        /**
         * 正常終了
         */
        SUCCESS,
        /**
         * カスタムランチャーが存在
         */
        ERROR_CUSTOM_LAUNCHER_EXISTS,
        /**
         * パラメータ異常
         */
        ERROR_INVALID_PARAM,
    }

    // パッケージ名を指定するキー
    public static final String INTENT_KEY_PACKANGE_NAME = "PACKAGE_NAME";

    //------------------------
    // デフォルト値
    //------------------------
    /**
     * 機能有効／無効設定はデフォルト無効
     */
    public static final boolean DEF_VALUE_ENABLED = false;
    /**
     * モード設定はデフォルト標準モード
     */
    public static final HomekeyMode DEF_VALUE_MODE = HomekeyMode.NORMAL;
    /**
     * 割り当てアプリ（静的キー）設定のデフォルト値
     */
    public static final HomeKeyAppInfo DEF_VALUE_APP_INFO = HomeKeyAppInfo.getDefaultAppInfo();

    /**
     * システムホームキーアイコン設定デフォルト値
     */
    public static final SystemHomeKeyIconSetting DEF_VALUE_SYSTEM_HOME_KEY_ICON_SETTING = SystemHomeKeyIconSetting.NORMAL;

    /**
     * ホーム遷移のアクセス制限をデフォルトで有効
     */
    public static final boolean DEF_VALUE_HOME_ACCESS_RESTRICTION = true;

    /**
     * 現在のホームキーの設定値を通知するIntentのアクション
     */
    public static final String INTENT_ACTION_NOTIFY_HOME_KEY_APP_SETTING = "com.android.launcher.action.NOTIFY_HOME_KEY_APP_SETTING";

    /**
     * 割り当てアプリ（静的キー）の設定を要求するIntentのアクション
     */
    public static final String INTENT_ACTION_REQUEST_HOME_KEY_APP_SETTING = "com.android.launcher.action.REQUEST_HOME_KEY_APP_SETTING";

    /**
     * 割り当てアプリ（静的キー）の状態を通知するIntentのアクション
     */
    public static final String INTENT_ACTION_NOTIFY_ALLOCATED_APP_STATE = "jp.co.ricoh.isdk.sdkservice.system.NOTIFY_ALLOCATED_APP_STATE";

    /**
     * ホームボタンアイコン変更通知Intent(アクション文字列)
     */
    private static final String INTENT_ACTION_SET_EXTENDED_HOME_ICON = "android.intent.action.SET_EXTENDED_HOME_ICON";
    /**
     * ホームボタンのアクセス制限通知Intent（アクション文字列）
     */
    private static final String ENABLE_HOME_BUTTON = "android.intent.action.ENABLE_HOME_BUTTON";
    private static final String DISABLE_HOME_BUTTON = "android.intent.action.DISABLE_HOME_BUTTON";

    /**
     * ホームキー押下による起動を示すフラグ（Intent拡張項目の項目名）
     */
    private static final String INTENT_EXTRA_PRESS_HOME_KEY = "PRESS_HOME_KEY";
    /**
     * ホームボタン種別項目名
     */
    private static final String INTENT_KEY_HOME_ICON_TYPE = "type";

    /**
     * アイコン種別が変更なし（システムのホームボタンと同じ）
     */
    private static final int HOME_ICON_NORMAL = 1;
    /**
     * アイコン種別がギアマーク （本機能起動中）
     */
    private static final int HOME_ICON_GEAR = 2;
    /**
     * アイコン種別が透明ボタン（非表示）
     */
    private static final int HOME_ICON_INVISIBLE = 3;

    /**
     * 割り当てアプリの状態
     */
    private enum AllocatedAppState {
        /**
         * 初期状態
         */
        INITIAL,
        /**
         * 割り当てアプリ起動可能
         */
        AVAILABLE,
        /**
         * 割り当てアプリ起動停止
         */
        SUPPRESS_START,
    };

    /**
     * The only settings store, created once in the constructor; every read and write in this class
     * goes through it.
     */
    private final HomekeyCustomSetting mSetting;

    /**
     * Flag for whether the allocated app is shown; false until setDispState is called with the
     * package currently allocated.
     */
    private boolean mIsDispAllocatedApp = false;

    // 割り当てアプリのステートマシン
    private AllocatedAppState mState = AllocatedAppState.INITIAL;

    /**
     * コンストラクタ
     */
    private HomekeyCustomManager() {
        // Runs once, during class initialization, because INSTANCE is a static final field built
        // eagerly.
        mSetting = new HomekeyCustomSetting();
    }

    /**
     * このオブジェクトを取得します。
     *
     * @return このオブジェクト
     */
    public static HomekeyCustomManager getInstance() {
        // Always returns the same eagerly created instance, so mState and mIsDispAllocatedApp are
        // shared by every caller.
        return INSTANCE;
    }

    /**
     * ホームキーの機能有効化設定値を取得
     *
     * @param context コンテキスト
     * @return 機能有効化設定値（有効：true／無効：false）
     */
    public boolean isEnabled(Context context) {
        boolean isEnabled;
        // A null context does not reach the store and yields DEF_VALUE_ENABLED, which is false.
        if (context == null) {
            Log.e(TAG, "isEnabled fail: param is null");
            isEnabled = DEF_VALUE_ENABLED;
        } else {
            isEnabled = mSetting.isEnabled(context);
        }
        return isEnabled;
    }

    /**
     * ファンクションキー（透明ボタン）表示判定処理
     *
     * @param context コンテキスト
     * @return 表示する場合はtrue
     */
    public boolean isDispFunctionKey(Context context) {
        boolean isDisp = false;
        if (context == null) {
            Log.e(TAG, "isDispFunctionKey fail: param is null");
        } else {
            // The enabled flag is not checked here: the result is true only for NORMAL mode with
            // icon setting DISABLE. For example, UI_CHANGE with DISABLE returns false.
            if (HomekeyMode.NORMAL.equals(getMode(context))) {
                SystemHomeKeyIconSetting type = getSystemHomeKeyIconSetting(context);
                if (SystemHomeKeyIconSetting.DISABLE.equals(type)) {
                    isDisp = true;
                }
            }
        }
        return isDisp;
    }

    /**
     * ランチャー下部バナーの割り当てアプリショートカットアイコン（ホームキーアイコン）表示判定処理
     *
     * @param context コンテキスト
     * @return true 本アイコンを表示する（ショートカットアイコンのEnableを"true"にする）<br />
     */
    public boolean isAllocatedAppInLowerBannerHomekey(Context context) {
        boolean isDisp = false;
        if (context == null) {
            Log.e(TAG, "isAllocatedAppInLowerBannerHomekey fail: param is null");
        } else {
            // Needs both the enabled flag and NORMAL mode; a disabled feature in NORMAL mode
            // returns false.
            if (isEnabled(context) && getMode(context) == HomekeyMode.NORMAL) {
                isDisp = true;
            }
        }
        return isDisp;
    }

    /**
     * ホームキーのモード設定値を取得
     *
     * @param context コンテキスト
     * @return ホームキーのモード設定値または DEF_VALUE_MODE
     */
    public HomekeyMode getMode(Context context) {
        // Starts at DEF_VALUE_MODE (NORMAL), so a null context returns NORMAL.
        HomekeyMode mode = DEF_VALUE_MODE;
        if (context == null) {
            Log.e(TAG, "getMode fail: param is null");
        } else {
            mode = mSetting.getMode(context);
        }
        return mode;
    }

    /**
     * システムホームキーアイコン設定値を取得する。
     *
     * @param context コンテキスト。
     * @return 現在のシステムホームキーアイコン設定値。
     */
    public SystemHomeKeyIconSetting getSystemHomeKeyIconSetting(Context context) {
        // Starts at DEF_VALUE_SYSTEM_HOME_KEY_ICON_SETTING (NORMAL) and keeps it when the context
        // is null.
        SystemHomeKeyIconSetting isSetting = DEF_VALUE_SYSTEM_HOME_KEY_ICON_SETTING;
        if (context == null) {
            Log.e(TAG, "getSystemHomeKeyIconSetting fail: param is null");
        } else {
            isSetting = mSetting.getSystemHomeKeyIconSetting(context);
        }
        return isSetting;
    }

    /**
     * 割り当てアプリの設定値を取得
     *
     * @param context コンテキスト
     * @param requestType 取得する値の種類を指定(呼び出し元の意図を指定)
     * @return アプリ情報
     */
    public HomeKeyAppInfo getAllocatedApp(Context context,
            SettingRequestType requestType) {
        // With a null context this returns the shared DEF_VALUE_APP_INFO object itself.
        HomeKeyAppInfo appInfo = DEF_VALUE_APP_INFO;
        if (context == null) {
            Log.e(TAG, "getAllocatedApp fail: param is null");
        } else {
            appInfo = mSetting.getAllocatedApp(context, requestType);
        }
        return appInfo;
    }

    /**
     * 割り当てアプリの設定値をFuncIdで取得
     *
     * @param context コンテキスト
     * @return アプリ情報
     */
    public String getAllocatedAppFuncId(Context context) {
        // The fallback is the default app's intent turned into a URI string with flags 0. It is
        // computed on every call, even when the store's value replaces it.
        String funcId = DEF_VALUE_APP_INFO.getIntent().toUri(0);
        if (context == null) {
            Log.e(TAG, "getAllocatedApp fail: param is null");
        } else {
            funcId = mSetting.getAllocatedAppFuncId(context);
        }
        return funcId;
    }

    /**
     * デフォルトのホーム画面遷移許可設定値を取得
     *
     * @param context コンテキスト
     * @return デフォルトのホーム画面遷移許可設定値（遷移許可：true／遷移禁止：false）
     */
    public boolean isDefaultHomeTransitionEnabled(Context context) {
        boolean isEnabled;
        if (context == null) {
            Log.e(TAG, "isDefHomeTransEnable fail: param is null");
            // A null context gives true, which the return contract reads as transition allowed.
            isEnabled = DEF_VALUE_HOME_ACCESS_RESTRICTION;
        } else {
            isEnabled = mSetting.isDefaultHomeTransitionEnabled(context);
        }
        return isEnabled;
    }

    /**
     * 割り当てアプリ起動
     *
     * @param context コンテキスト
     * @param reason 起動元の種類
     */
    public void startAllocatedApp(Context context, StartupReason reason) {
        // Both arguments are required; if either is null, the call only logs and mState stays
        // unchanged.
        if ((context == null) || (reason == null)) {
            Log.e(TAG, "startAllocatedApp fail: param is null");
        } else {
            Log.i(TAG, "start reason: " + reason + " state:" + mState);

            // INITIAL moves to AVAILABLE and launches. AVAILABLE always launches. SUPPRESS_START
            // launches only for OTHER, so a home-key press is dropped while suppressed.
            switch (mState) {
                case INITIAL:
                    // The state changes before the launch, so a failed or skipped first launch
                    // still leaves the machine in AVAILABLE.
                    updateState(AllocatedAppState.AVAILABLE);
                    startAllocatedAppActivity(context, reason);
                    break;

                case AVAILABLE:
                    startAllocatedAppActivity(context, reason);
                    break;

                case SUPPRESS_START:
                    // Example: while weekly-timer code input is pending, PUSH_HOME_KEY does
                    // nothing, but an OTHER request still opens the app.
                    switch (reason) {
                        case OTHER:
                            startAllocatedAppActivity(context, reason);
                            break;
                        case PUSH_HOME_KEY:
                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * デフォルトのホーム画面遷移しているかどうかを判定
     *
     * @param context コンテキスト
     * @return 判定結果 <br>
     *         true : ホーム画面遷移が可能 <br>
     *         false: ホーム画面遷移が不可
     */
    public boolean hasDefaultHomeAccessPermission(Context context) {
        // Access is allowed by default, including for a null context. Only the combined check
        // below can deny it.
        boolean isHomeAccess = true;
        if (context == null) {
            Log.e(TAG, "hasDefHomeAccessPermission fail: param is null");
        } else {
            // Access can be denied only when the feature is enabled, the mode is anything but
            // UI_CHANGE, and default-home transition is disabled. For example, enabled plus NORMAL
            // plus transition disabled denies a non-guest user and allows a guest.
            if (isEnabled(context)
                    && (getMode(context) != HomekeyMode.UI_CHANGE)
                    && (!isDefaultHomeTransitionEnabled(context))) {
                // The application context is cast to LauncherApplication; any other application
                // class would throw ClassCastException here.
                LauncherApplication appLaunch = (LauncherApplication)context
                        .getApplicationContext();
                LauncherModel model = appLaunch.getModel();
                // ゲストユーザーの場合ホーム画面遷移を許可する。
                isHomeAccess = !model.isGuestUser();
            }
        }
        return isHomeAccess;
    }

    /**
     * パッケージ追加時の処理
     *
     * @param context コンテキスト
     * @param packageName 新規追加されたパッケージ名
     */
    public void onPackageAdded(Context context, String packageName) {
        // The store handles the new package first, and then the current settings are broadcast so
        // listeners see any resulting change.
        Log.i(TAG, "onPkgInstalled: " + packageName);

        mSetting.onPackageAdded(context, packageName);
        sendNotifyHomeKeySetting(context);
    }

    /**
     * カスタムランチャーがインストールされた際に呼び出される
     *
     * @param context コンテキスト
     */
    public void onCustomLauncherInstalled(Context context) {
        // A null context only logs an error; settings are left untouched.
        if (context != null) {
            Log.i(TAG, "onCustomLauncherInstalled");

            List<ResolveInfo> apps = PreferenceActivitySetting
                    .getLauncherList(context);
            boolean isExist = false;
            // The first launcher found whose package differs from com.android.launcher counts as a
            // custom launcher and ends the loop. An empty list leaves isExist false.
            for (ResolveInfo info : apps) {
                String installedCompName = info.activityInfo.packageName;
                // 本ランチャー以外のランチャーをカスタムランチャーとみなす
                if (!"com.android.launcher"
                        .equals(installedCompName)) {
                    isExist = true;
                    break;
                }
            }

            // Settings are reset only when another launcher was found. Otherwise only a warning is
            // logged.
            if (isExist) {
                // 本機能の設定値をリセットする
                resetSettings(context);
            } else {
                // カスタムランチャーアプリが存在しないというのはおかしいので
                // ログを出しておく
                Log.w(TAG, "custom launcher is not found");
            }
        } else {
            Log.e(TAG, "onCustomLauncherInstalled fail: param is null");
        }
    }

    /**
     * ウィークリータイマーのコード入力要求状態の変化を処理する
     *
     * @param context コンテキスト
     * @param inputRequestState 入力要求中ならtrue（割り当てアプリの起動を抑止する）
     */
    public void onWeeklyTimerCodeStateChanged(Context context, boolean inputRequestState) {
        if (context == null) {
            Log.e(TAG, "onWeeklyTimerCodeStateChanged fail: param is null");
        } else {
            // A true state suppresses home-key launches and false releases the suppression; see
            // suppressNormalModeAllocatedAppStart for the transitions.
            suppressNormalModeAllocatedAppStart(context, inputRequestState);
        }
    }

    /**
     * ホームキーの機能有効化設定値を変更
     *
     * @param context コンテキスト
     * @param isEnabled ホームキーの機能有効化設定値（有効：true／無効：false）
     */
    public void setEnabled(Context context, boolean isEnabled) {
        Log.i(TAG, "setEnabled: " + isEnabled);

        // Written before the three notifications because each of them reads the store again to
        // build its output.
        mSetting.setEnabled(context, isEnabled);
        requestFunctionKeyUpdate(context);
        requestHomekeyUpdate(context);
        sendNotifyHomeKeySetting(context);

    }

    /**
     * ホームキーのモード設定値を変更
     *
     * @param context コンテキスト
     * @param mode ホームキーのモード設定値<br>
     *            nullを指定した場合はデフォルト値が設定されます。
     */
    public void setMode(Context context, HomekeyMode mode) {
        Log.i(TAG, "setMode: " + mode);

        // A null mode is stored as NORMAL.
        if (mode == null) {
            mode = DEF_VALUE_MODE;
        }

        mSetting.setMode(context, mode);

        // 標準モードの場合、不可視だったボタンは表示する
        if (HomekeyMode.NORMAL.equals(mode)) {
            SystemHomeKeyIconSetting type = getSystemHomeKeyIconSetting(context);
            if (SystemHomeKeyIconSetting.INVISIBLE.equals(type)) {
                setSystemHomeKeyIconSetting(context, SystemHomeKeyIconSetting.NORMAL);
            }
        }

        // These run after any icon reset, so the icon broadcast and the home-key blocking reflect
        // the final stored mode and icon setting.
        requestFunctionKeyUpdate(context);
        requestHomekeyUpdate(context);
        sendNotifyHomeKeySetting(context);
    }

    /**
     * 割り当てアプリの設定値を変更
     *
     * @param context コンテキスト
     * @param intentUri 割り当てアプリのIntentUri
     * @return 設定結果
     */
    public AllocatedAppSettingResult setAllocatedApp(Context context,
            String intentUri) {
        Log.i(TAG, "setAllocatedApp: " + intentUri);

        // The result comes from the store. The broadcast below is sent whatever the result,
        // including error results.
        AllocatedAppSettingResult result = mSetting.setAllocatedApp(context,
                intentUri);

        // 現在の設定値を通知
        sendNotifyHomeKeySetting(context);

        return result;
    }

    /**
     * デフォルトのホーム画面遷移許可設定値を変更
     *
     * @param context コンテキスト
     * @param isEnabled デフォルトのホーム画面遷移許可設定値（遷移許可：true／遷移禁止：false）
     */
    public void setDefaultHomeTransitionEnabled(Context context,
            boolean isEnabled) {
        Log.i(TAG, "setDefHomeTransEnable: " + isEnabled);

        // Only the function key service is told. No icon, blocking or settings broadcast is sent
        // for this change; hasDefaultHomeAccessPermission reads the value on demand.
        mSetting.setDefaultHomeTransitionEnabled(context, isEnabled);
        requestFunctionKeyUpdate(context);
    }

    /**
     * 状態を更新
     *
     * @param newState 新しい状態
     */
    private void updateState(AllocatedAppState newState) {
        // The only place mState changes; each transition is logged with its old and new value.
        Log.i(TAG, "state " + mState + " -> " + newState);
        mState = newState;
    }

    /**
     * 割り当てアプリの起動抑制
     *
     * @param context コンテキスト
     * @param isSuppress 停止させるか否か（true：停止／false：開始）
     */
    private void suppressNormalModeAllocatedAppStart(Context context, boolean isSuppress) {
        Log.i(TAG, "suppress: " + isSuppress);

        // Suppress moves INITIAL or AVAILABLE to SUPPRESS_START. Release moves only SUPPRESS_START
        // to AVAILABLE. Releasing from INITIAL therefore stays INITIAL, and every other pair
        // leaves the state as it is.
        if (isSuppress) {
            switch (mState) {
                case INITIAL:
                case AVAILABLE:
                    updateState(AllocatedAppState.SUPPRESS_START);
                    break;

                case SUPPRESS_START:
                    // 何もしない。
                default:
                    break;
            }
        } else {
            switch (mState) {
                case SUPPRESS_START:
                    updateState(AllocatedAppState.AVAILABLE);
                    break;

                case INITIAL:
                case AVAILABLE:
                    // 何もしない
                default:
                    break;
            }
        }
    }

    /**
     * activity起動
     *
     * @param context コンテキスト
     * @param reason 起動元の種類
     */
    private void startAllocatedAppActivity(Context context, StartupReason reason) {
        // 割り当てアプリの起動
        HomeKeyAppInfo appInfo = mSetting.getAllocatedApp(context,
                SettingRequestType.CURRENT);
        // Always reads the CURRENT setting, not the preference view.
        Log.i(TAG, "startApp: " + appInfo.getPackageName());

        // インテントを生成
        Intent intent = appInfo.getIntent();

        try {
            // Skips the launch while the launcher is paused. This path logs only: no exception, no
            // fallback, no broadcast.
            if (isLauncehrPaused(context)) {
                // ランチャーの画面が表示されていない時は起動処理をさせない
                Log.i(TAG, "startApp skip: paused");
            } else {
                // The launched activity starts in a new task and is kept out of recents; NEW_TASK
                // is needed when the context passed in is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Only home-key launches carry the PRESS_HOME_KEY extra set to true; OTHER
                // launches leave it absent.
                if (reason == StartupReason.PUSH_HOME_KEY) {
                    intent.putExtra(INTENT_EXTRA_PRESS_HOME_KEY, true);
                }

                // 遅延なしでActivityを起動
                LauncherApplication appLaunch = (LauncherApplication)context.getApplicationContext();
                // Starts through LauncherApplication.startActivityNoDelay, not
                // context.startActivity.
                appLaunch.startActivityNoDelay(context, intent);

                // 起動したActivityの情報をbroadcastする
                sendStartActivityInfo(context, intent);
            }

        } catch (Exception e) {
            // Any exception in the block lands here, including one from the pause check. The store
            // is told the launch failed, the settings are broadcast again, and the launcher's
            // default intent is started instead.
            Log.e(TAG, "Exception", e);
            mSetting.onAllocatedAppStartFailed();
            // 起動に失敗した場合通知を送信
            sendNotifyHomeKeySetting(context);

            // ランチャーを起動させる
            startLauncher(context);
        }
    }

    /**
     * ランチャー用のactivity起動情報を送信する。
     *
     * @param context context
     * @param intent 起動したintentの情報
     */
    private void sendStartActivityInfo(Context context, Intent intent) {
        // Broadcasts the launched component and the full intent so receivers of the start-info
        // action can tell what was opened.
        Intent startIntent = new Intent("com.android.launcher");
        startIntent.setAction("com.android.launcher.action.START_ACTIVTY_INFO");
        startIntent.putExtra("COMPONENT_NAME", intent.getComponent());
        startIntent.putExtra("Intent", intent);
        context.sendBroadcast(startIntent);
        Log.i(TAG, "send staActInfo:" + intent.toUri(0));
    }

    /**
     * ランチャーを起動させる
     *
     * @param context コンテキスト
     */
    private void startLauncher(Context context) {
        Log.i(TAG, "startLauncher");

        // Uses the default app intent as the fallback target. This intent gets no extra flags
        // here, unlike the allocated-app launch.
        Intent intent = DEF_VALUE_APP_INFO.getIntent();

        LauncherApplication appLaunch = (LauncherApplication)context.getApplicationContext();
        appLaunch.startActivityNoDelay(context, intent);
    }

    /**
     * カスタムファンクションキー（透明ボタン）へのイベント通知
     *
     * @param context コンテキスト
     */
    private void requestFunctionKeyUpdate(Context context) {
        Log.i(TAG, "reqFuncKeyUpdt");

        // カスタムファンクションキートリガー発動
        Intent serviceIntent = new Intent(context, FunctionKeyService.class);
        // Sends a fixed event code in the event extra. If the service is already running, Android
        // delivers each start request to it again.
        serviceIntent.putExtra("event",
                27);
        context.startService(serviceIntent);
    }

    /**
     * ホームキーの設定変更による再設定キックを行う。
     *
     * @param context コンテキスト
     */
    private void requestHomekeyUpdate(Context context) {
        Log.i(TAG, "reqHkUpdt");

        // The icon broadcast goes out before the home-key blocking is updated; both read the
        // current store values on their own.
        requestHomekeyIconUpdate(context);
        requestHomekeyEnableUpdate(context);
    }

    /**
     * ホームキーのアイコン表示へのイベント通知
     * @param context コンテキスト
     */
    private void requestHomekeyIconUpdate(Context context) {
        // Disabled, or any mode but UI_CHANGE, gives HOME_ICON_NORMAL (1). UI_CHANGE with
        // INVISIBLE or DISABLE gives HOME_ICON_INVISIBLE (3). UI_CHANGE with any other setting
        // gives HOME_ICON_GEAR (2).
        int sendType = HOME_ICON_NORMAL;
        if (isEnabled(context) && (getMode(context) == HomekeyMode.UI_CHANGE)) {
            // 機能有効かつUIチェンジモードの場合は、設定に応じてアイコン種別を決定する
            if ((getSystemHomeKeyIconSetting(context) == SystemHomeKeyIconSetting.INVISIBLE)
                    || (getSystemHomeKeyIconSetting(context) == SystemHomeKeyIconSetting.DISABLE)) {
                // 不可視または無効の場合
                sendType = HOME_ICON_INVISIBLE;
            } else {
                // 上記以外の場合
                sendType = HOME_ICON_GEAR;
            }
        }

        // ホームボタンのアイコンを変更
        Intent homeIconIntent = new Intent(INTENT_ACTION_SET_EXTENDED_HOME_ICON);
        // The icon type is sent as the int extra named type on the extended-home-icon action.
        homeIconIntent.putExtra(INTENT_KEY_HOME_ICON_TYPE, sendType);
        // Sent on every call, even when the type has not changed.
        context.sendBroadcast(homeIconIntent);
    }

    /**
     * システムホームキーを専有するかどうかを更新する。
     * @param context コンテキスト
     */
    private void requestHomekeyEnableUpdate(Context context) {
        // Blocking is switched on only for enabled plus UI_CHANGE plus DISABLE. Every other
        // combination explicitly turns it off, so each call sets the blocking state from scratch.
        if (isEnabled(context) && (getMode(context) == HomekeyMode.UI_CHANGE)
                && (getSystemHomeKeyIconSetting(context) == SystemHomeKeyIconSetting.DISABLE)) {
            // 有効かつUIチェンジモードで、システムホームキー無効が設定されている場合、
            // システムホームキーを専有する
            SystemHomeKeyBlockManager.getInstance().blockSystemHomeKey(true);
        } else {
            // 上記以外の場合は、システムホームキーの専有を解除する。
            SystemHomeKeyBlockManager.getInstance().blockSystemHomeKey(false);
        }
    }

    /**
     * ホームキーの設定をデフォルト値にリセットする
     *
     * @param context コンテキスト
     */
    private void resetSettings(Context context) {
        // After the reset, the function key and home-key updates run, but no settings broadcast is
        // sent here.
        mSetting.resetAllSetting(context);
        requestFunctionKeyUpdate(context);
        requestHomekeyUpdate(context);
    }

    /**
     * ランチャーが画面表示されていない状態かどうかを判定する
     *
     * @param context コンテキスト
     * @return ランチャーが非表示ならtrue
     */
    private boolean isLauncehrPaused(Context context) {
        // Used only by startAllocatedAppActivity to skip launches while the launcher screen is not
        // shown.
        LauncherApplication appLaunch = (LauncherApplication)context.getApplicationContext();
        return appLaunch.getLauncher().isPaused();
    }

    /**
     * 現在のホームキーの設定値を通知する
     *
     * @param context コンテキスト
     */
    public void sendNotifyHomeKeySetting(Context context) {
        // A null context only logs; nothing is broadcast.
        if (context == null) {
            Log.e(TAG, "sendNotifyHomeKeySetting param is null");
        } else {
            Intent intent = new Intent(INTENT_ACTION_NOTIFY_HOME_KEY_APP_SETTING);

            // 現在の設定値を取得
            int enable = HomekeyCustomManager.INTENT_VALUE_NOT_ENABLE;
            if (isEnabled(context)) {
                enable = HomekeyCustomManager.INTENT_VALUE_ENABLE;
            }
            // The mode is sent as its integer id, not as its name.
            int modeValue = getMode(context).getIntId();
            // The package comes from the CURRENT allocated app, or from the default app info if
            // the store returns that.
            String pkg = getAllocatedApp(context,
                    HomekeyCustomManager.SettingRequestType.CURRENT).getPackageName();

            intent.putExtra(INTENT_KEY_ENABLE, enable);
            intent.putExtra(INTENT_KEY_MODE, modeValue);
            intent.putExtra(INTENT_KEY_PACKAGE, pkg);

            Log.i(TAG, "sendNotifHkStg enable:" + enable + ", pkg:" + pkg);
            context.sendBroadcast(intent);
        }
    }
    /**
     * 割り当てアプリの表示状態を設定
     * @param context コンテキスト
     * @param packageName 表示・非表示状態を変更するパッケージ名
     * @param isDisp 表示なら "true"
     */
    public void setDispState(Context context, String packageName, boolean isDisp) {

        // A null context or package returns silently without logging, and the flag stays
        // unchanged.
        if ((context == null) || (packageName == null)) {
            return;
        }


        String packageNameIntent = getAllocatedApp(
                context, SettingRequestType.CURRENT).getPackageName();


        Log.i(TAG, "setDispState package:" + packageName + ", isDisp:" + isDisp + ", allocatedApp:" + packageNameIntent);

        // Only a package that matches the currently allocated app updates the flag; calls for any
        // other package are ignored.
        if (packageName.equals(packageNameIntent)) {
            // 指定された packageName と現在設定されているパッケージ名が一致している場合は、
            // 当該フラグを保持
            mIsDispAllocatedApp = isDisp;
        }
    }

    /**
     * 割り当てアプリの表示状態を取得
     * @return 表示なら "true"
     */
    public boolean getDispState() {
        // Returns the last value stored by setDispState; it is not looked up again from the
        // settings store.
        return mIsDispAllocatedApp;
    }

    /**
     * システムホームキーアイコン設定値を変更する。
     *
     * @param context コンテキスト。
     * @param systemHomeKeyIconSetting 設定値。
     *      指定された値がnullの場合は、デフォルトの値に設定される。
     */
    public void setSystemHomeKeyIconSetting(Context context, SystemHomeKeyIconSetting systemHomeKeyIconSetting) {
        Log.i(TAG, "setSystemHomeKeyIconSetting: " + systemHomeKeyIconSetting);

        SystemHomeKeyIconSetting setSetting = systemHomeKeyIconSetting;

        // A null setting is stored as NORMAL.
        if (systemHomeKeyIconSetting == null) {
            setSetting = DEF_VALUE_SYSTEM_HOME_KEY_ICON_SETTING;
        }

        // Stored first, so the icon, blocking, broadcast and function key updates that follow read
        // the new value.
        mSetting.setSystemHomeKeyIconSetting(context, setSetting);
        requestHomekeyUpdate(context);
        sendNotifyHomeKeySetting(context);
        requestFunctionKeyUpdate(context);
    }
}
