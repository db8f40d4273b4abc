/*
 * Coordinates launching a requested app through a switch of the home screen, with a result
 * broadcast for every request. onHandleIntent runs each incoming intent on the IntentService
 * worker thread and branches on the EVENT extra. A start request is checked first. If it passes,
 * initializeLinkApp stores the id and the target intent in static fields, marks a request as in
 * progress and arms a 10-second timeout. The later events (system launcher request, home-change
 * result, timeout) act on that stored state. Each of them sends a result with the stored id and
 * then calls finishLinkApp, which clears the state.
 */
package com.android.launcher2.link;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.android.launcher2.IndividualInfo;
import com.android.launcher2.Launcher;
import com.android.launcher2.LauncherApplication;
import com.android.launcher2.LauncherModel;
import com.android.launcher2.functionkey.FunctionKeyService;
import com.android.launcher2.priorityapp.AuthManager;

import java.util.List;

/**
 * Request state lives in static fields rather than instance fields because an IntentService stops
 * itself once its queue is empty, so consecutive events may be handled by different instances.
 */
public class LinkActivityService extends IntentService {

    private static final String TAG = "Launcher.LinkActivityService";

    /**
     * 処理分岐用IntentExtraキー.<br>
     * EVENT_XXX定義の値を設定する。
     */
    public static final String EXTRA_KEY_EVENT = "EVENT";

    /**
     * パッケージ名用IntentExtraキー.<br>
     * 起動するアプリケーションのパッケージ名を設定する。
     */
    public static final String EXTRA_KEY_PACKAGE_NAME = "PACKAGE_NAME";

    /**
     * 起動Intent用IntentExtraキー.<br>
     * 起動するアプリケーションのIntentを指定する場合に設定する。
     */
    public static final String EXTRA_KEY_START_INTENT = "START_INTENT";

    /**
     * 復帰用Intent用IntentExtraキー.
     * EXTRA_KEY_START_INTENTと共にこのIntentをセットしてください
     */
    public static final String EXTRA_KEY_SOURCE_INTENT = "SOURCE_INTENT";

    /**
     * フロントアプリ確認用IntentExtraキー
     * 起動する直前に前面アプリのパッケージ名チェックを希望する場合に設定する
     */
    public static final String EXTRA_KEY_CHECK_FRONT_APP = "CHECK_FRONT_APP";
    
    /**
     * 識別用ID用IntentExtraキー.<br>
     * 設定した値がコールバックするIntentに設定される。
     */
    public static final String EXTRA_KEY_ID = "ID";

    /**
     * SDK判定用IntentExtraキー.<br>SDKからの起動の場合 true
     */
    public static final String EXTRA_KEY_IS_SDK = "IS_SDK";
    
    /** 処理分岐：デフォルト値。 */
    public static final int EVENT_DEFAULT = -1;
    /** 処理分岐：LinkActivity起動のリクエスト。 */
    public static final int EVENT_REQUEST_START_LAUNCHER = 1;
    /** 処理分岐：ホームアプリ切り替え結果の受取。 */
    public static final int EVENT_CHANGE_OWNER_HOME_RESULT = 2;
    /** 処理分岐：ホームスクリーン遷移の待ち合わせタイムアウト。 */
    public static final int EVENT_TIMEOUT_HOME_TRANSITION = 3;
    /** 処理分岐：システムランチャー起動リクエスト。 */
    public static final int EVENT_ENABLE_STATE_INFO_AND_STOP_KEY = 4;
    /** 処理分岐：ステータス情報ボタンが押下された。 */
    public static final int EVENT_PRESSED_STATEINFO_BUTTON = 5;
    /** 処理分岐：停止ボタンが押下された。 */
    public static final int EVENT_PRESSED_STOP_BUTTON = 6;
    
    /** ホームアプリ切り替え結果：成功。 */
    public static final int HOME_CHANGE_RESULT_OK = 0;

    /** ホームアプリ切り替え結果：失敗。（ダイアログ表示される） */
    public static final int HOME_CHANGE_RESULT_NG = 1;

    /** ホームアプリ切り替え結果：失敗(ダイアログ表示されない） */
    public static final int HOME_CHANGE_RESULT_NG_NO_DIALOG = 2;

    /** ホームアプリ切り替え結果：システムエラー。 */
    public static final int HOME_CHANGE_RESULT_ERROR = -1;

    /** ホームアプリ切り替え結果用IntentExtraキー. */
    public static final String EXTRA_CHANGE_OWNER_HOME_RESULT = "CHANGE_OWNER_HOME_RESULT";

    /** 対象外処理実行判定用のパッケージ名定義. */
    private static final String PACKAGE_NAME_SCAN_EX = "jp.co.ricoh.advop.scannerex";

    /**
     * Id of the accepted request, used by the one-argument sendStartLinkActivityResult; it is null
     * between requests.
     */
    private static String sId;
    private static Intent sLinkIntent;
    /**
     * These sticky press flags are set by the button events and stay set until initializeLinkApp
     * or finishLinkApp clears them; only onRequestStartSystemLauncher reads them.
     */
    private static boolean sIsClickStateInfoButton;
    private static boolean sIsClickStopButton;
    public static synchronized boolean isDispStateInfo() {
        return sIsDispStateInfo;
    }

    public static synchronized void setIsDispStateInfo(boolean isDispStateInfo) {
        sIsDispStateInfo = isDispStateInfo;
    }

    /**
     * Set and read from outside through the synchronized accessors above; this class itself never
     * reads it.
     */
    private static boolean sIsDispStateInfo;

    public static synchronized boolean isDispStop() {
        return sIsDispStop;
    }

    public static synchronized void setIsDispStop(boolean isDispStop) {
        sIsDispStop = isDispStop;
    }

    private static boolean sIsDispStop;

    /**
     * True from acceptance of a request until finishLinkApp; change it only through
     * setIsHomeTransition, which also arms or cancels the timeout.
     */
    private static boolean sIsHomeTransition;
    public static synchronized boolean isStartingLinkActivity() {
        return sIsStartingLinkActivity;
    }

    private static synchronized void setStartingLinkActivity(boolean isStartingLinkActivity) {
        sIsStartingLinkActivity = isStartingLinkActivity;
    }

    /**
     * While true, new start requests are refused with result 5; while false, the system-launcher
     * and home-result events return at once without sending anything.
     */
    private static boolean sIsStartingLinkActivity;
    private static boolean sIsHomeKeyPush = false;

    private static boolean sIsChangeHomeScreen = false;

    /** ログアウトによる復帰フラグ.*/
    private static boolean sIsResumeReasonLogout = false;

    private static synchronized boolean isResumeReasonLogout() {
        return sIsResumeReasonLogout ;
    }

    /**
     * Timeout runnable, created lazily when a transition begins and set back to null when it is
     * cancelled.
     */
    private static Runnable sTimeoutCaller;
    private static Handler sTimeoutHandler = new Handler();

    /**
     * Overwritten by every start request, including rejected ones, so it also picks the broadcast
     * route for results sent later for the request in progress.
     */
    private static boolean sIsRequestSDK = false;

    /**
     * 「今のホーム画面に変更」による復帰かどうかを返す。
     * @return true：「今のホーム画面に変更」が押下済み。false：未押下。
     */
    private static synchronized boolean isChangeHomeScreen() {
        return sIsChangeHomeScreen ; 
    }
    private static synchronized boolean isHomeKeyPush() {
        return sIsHomeKeyPush ;
    }
    
    /** タイムアウト時間(ms) */
    private static final int TIMEOUT_WAIT_HOME_TRANSITION = 10 * 1000;

    /**
     * コンストラクタ
     */
    public LinkActivityService() {
        super(TAG);
    }

    /**
     * コンストラクタ
     * @param name ワーカースレッドの名前
     */
    public LinkActivityService(String name) {
        super(name);
    }

    /**
     * {@inheritDoc}<br>
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing EVENT extra yields -1, which reaches the default branch and is only logged.
        int event = intent.getIntExtra(EXTRA_KEY_EVENT, EVENT_DEFAULT);
        Log.i(TAG, "onHandleIntent event=" + event);
        switch (event) {
            case EVENT_REQUEST_START_LAUNCHER:
                onStartLinkActivity(intent);
                break;
            case EVENT_CHANGE_OWNER_HOME_RESULT:
                onChangeOwnerHomeResult(intent);
                break;
            case EVENT_TIMEOUT_HOME_TRANSITION:
                onTimeoutHomeTransition(intent);
                break;
            case EVENT_ENABLE_STATE_INFO_AND_STOP_KEY:
                onRequestStartSystemLauncher(intent);
                break;
            case EVENT_PRESSED_STATEINFO_BUTTON:
                onPressedStateInfoButton(intent);
                break;
            case EVENT_PRESSED_STOP_BUTTON:
                onPressedStopButton(intent);
                break;
            default:
                Log.w(TAG, " ->invalid parameter");
                break;
        }
    }
    
    /**
     * Records the press in two ways: a timer flag that clears itself about 1 s after the last
     * press and blocks new start requests, and a sticky flag that lasts until the request ends and
     * aborts it at the system launcher step.
     */
    private void onPressedStateInfoButton(Intent intent) {
        Log.i(TAG, "onPressedStateInfoButton");
        StateInfoClickTimer.startClick();
        sIsClickStateInfoButton = true;
    }
    
    private void onPressedStopButton(Intent intent) {
        Log.i(TAG, "onPressedStopButton");
        StopClickTimer.startClick();
        sIsClickStopButton = true;
    }
    
    /**
     * Each rejection broadcasts to the caller's own id rather than sId and leaves any request in
     * progress untouched. Only a request that passes every check reaches initializeLinkApp, and no
     * result is sent for it here; its result comes later from the home-change or timeout handling.
     */
    private synchronized void onStartLinkActivity(Intent intent) {
        Log.i(TAG, "onStartLinkActivity");

        String id = intent.getStringExtra(EXTRA_KEY_ID);
        String packageName = intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME);
        Intent startIntent = intent.getParcelableExtra(EXTRA_KEY_START_INTENT);
        Intent srcIntent = intent.getParcelableExtra(EXTRA_KEY_SOURCE_INTENT);
        String checkFrontAppPackage = intent.getStringExtra(EXTRA_KEY_CHECK_FRONT_APP);

        // Read before any check so that even the null-package rejection is sent by the route the
        // caller asked for.
        sIsRequestSDK = intent.getBooleanExtra(EXTRA_KEY_IS_SDK , false);
        if(packageName ==null) {
            Log.i(TAG, "  -> PACKAGE_NAME is null.");
            sendStartLinkActivityResult(id, 1);
        }else{
            // SCANEXの実行チェック
            boolean isScanEx = PACKAGE_NAME_SCAN_EX.equals(packageName);
            if(isScanEx){
                Log.i(TAG, "isScanEx:"+isScanEx);
                // The front-app check applies only when the source intent names a component; if it
                // does not, the check is skipped. For example, source package "a" with front
                // package "b" yields result 6.
                if(srcIntent != null){
                    ComponentName cmpName = srcIntent.getComponent();
                    if(cmpName != null){
                        String srcPackageName = cmpName.getPackageName();
                        String frontPackageName = getRunningTaskPackageName();
                        Log.i(TAG, "srcPackage:"+srcPackageName);
                        if(srcPackageName != null && !srcPackageName.equals(frontPackageName)){
                            // 呼び出し元が前面アプリではないので処理終了。
                            sendStartLinkActivityResult(id, 6);
                            return ;
                        }
                    }
                }
            }        
            // This check is independent of the one above. If no front package can be read, it is
            // null, equals fails and the request is rejected with 6.
            if(checkFrontAppPackage != null){
                String frontPackageName = getRunningTaskPackageName();
                Log.i(TAG, "checkFrontApp= " + checkFrontAppPackage + ", front=" + frontPackageName);
                if(!checkFrontAppPackage.equals(frontPackageName)){
                    // 起動前のチェックで実行不可と判断された場合
                    sendStartLinkActivityResult(id, 6);
                    return ;
                }
            }
            if (startIntent == null) {
                Log.i(TAG, "  -> INTENT is null.");
                sendStartLinkActivityResult(id, 1);
            } else if (srcIntent == null) {
                Log.i(TAG, "  -> SOURCE_INTENT is null.");
                sendStartLinkActivityResult(id, 1);
            } else if(LauncherApplication.isSystemReset()) {
                Log.i(TAG, "  -> system reset.");
                sendStartLinkActivityResult(id, 5);
            }else{
                // アイコン隠し
                if (startIntent.getComponent() != null) {
                    Log.i(TAG, "[call]onStartLinkActivity package : "+startIntent.getComponent().getPackageName());
                     if (AuthManager.getInstance().isDisableApp(
                             startIntent.getComponent().getPackageName()
                             , startIntent.getComponent().getClassName()
                             , IndividualInfo.getIconCode(startIntent))) {
                         Log.i(TAG, "  -> DisableApp");
                         sendStartLinkActivityResult(id, 4);
                         return;
                     }
                }
                // Each of these busy conditions refuses the request with the same result, 5.
                // Because of that, their order affects only which one is logged.
                if (sIsStartingLinkActivity) {
                    Log.i(TAG, "  -> starting link activity.");
                    sendStartLinkActivityResult(id, 5);
                } else if (isHomeTransition()) {
                    Log.i(TAG, "  -> wait home transition.");
                    sendStartLinkActivityResult(id, 5);
                } else if (StateInfoClickTimer.isClick()) {
                    Log.i(TAG, "  -> click state info button.");
                    sendStartLinkActivityResult(id, 5);
                } else if (StopClickTimer.isClick()) {
                    Log.i(TAG, "  -> click stop button.");
                    sendStartLinkActivityResult(id, 5);
                } else if(isDispStop()) {
                    Log.i(TAG, "  -> disp stop.");
                    sendStartLinkActivityResult(id, 5);
                }else if (FunctionKeyService.isWaitHomeTransition()) {
                    Log.i(TAG, "  -> push functionkey");
                    sendStartLinkActivityResult(id, 5);
                } else {
                    // NEW_TASK is needed because the activity is started from a Service context.
                    // The source intent is embedded so that startSrcActivity can recover it from
                    // sLinkIntent after this call returns.
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startIntent.putExtra(EXTRA_KEY_SOURCE_INTENT, srcIntent);
                    // 各種状態の初期化 
                    initializeLinkApp(id, startIntent);
                }
            }
        }
    }
    
    /**
     * Acts only while a request is in progress. A button press since acceptance aborts with 5.
     * Otherwise the Launcher is started, and on success nothing is sent: the request stays open
     * and waits for the home-change result or the timeout. A failed start sends its code (3 or 4)
     * and ends the request.
     */
    private void onRequestStartSystemLauncher(Intent intent) {
        Log.i(TAG, "onRequestStartSystemLauncher");
        if (!sIsStartingLinkActivity) {
            Log.i(TAG, "  -> not start link activity.");
            return;
        }
        
        if (sIsClickStateInfoButton) {
            Log.i(TAG, "  -> click state info button.");
            int result = 5;
            sendStartLinkActivityResult(result);
            finishLinkApp(false);
        } else if (sIsClickStopButton) {
            Log.i(TAG, "  -> click stop button.");
            int result = 5;
            sendStartLinkActivityResult(result);
            finishLinkApp(false);
        } else {
            int result = startSystemLauncher();
            if (result != 0) {
                sendStartLinkActivityResult(result);
                finishLinkApp(false);
            }
        }
    }

    /**
     * A missing result extra gives -1, which falls through to the final else. Guard states are
     * checked before the reported result. Branches that end with finishLinkApp(false) do not
     * restart the source app, while NG_NO_DIALOG, a failed OK launch and an unknown value do.
     * Example: homeResult 0 and the target throws ActivityNotFoundException, so 3 is sent, the
     * source app is started and the request ends with resume true.
     */
    private void onChangeOwnerHomeResult(Intent intent) {
        int homeResult = intent.getIntExtra(EXTRA_CHANGE_OWNER_HOME_RESULT, HOME_CHANGE_RESULT_ERROR);
        Log.i(TAG, "onChangeOwnerHomeResult\u3000homeResult=" + homeResult);
        int result;
        if (!sIsStartingLinkActivity) {
            Log.i(TAG, "  ->not start link activity.");
            return;
        } else if(!isHomeTransition()) {
            Log.w(TAG, "  -> invalid access!");
            result = 2;
            sendStartLinkActivityResult(result);
            finishLinkApp(false);
        } else if(LauncherApplication.isSystemReset()) {
            Log.i(TAG, "  ->system reset.");
            result = 5;
            sendStartLinkActivityResult(result);
            finishLinkApp(false);
        } else if(isChangeHomeScreen()) {
            Log.i(TAG, "  ->system reset(CHANGE_HOME_SCREEN).");
            result = 5;
            sendStartLinkActivityResult(result);
            finishLinkApp(false);
        } else if(isHomeKeyPush()) {
            Log.w(TAG, "  -> homeKey push!");
            result = 5;
            sendStartLinkActivityResult(result);
            finishLinkApp(false);
        } else if(isResumeReasonLogout()) {
            Log.w(TAG, "  -> reason logout!");
            result = 5;
            sendStartLinkActivityResult(result);
            finishLinkApp(false);
        } else if(homeResult == HOME_CHANGE_RESULT_NG) {
            Log.w(TAG, "  -> change home NG!");
            result = 2;
            sendStartLinkActivityResult(result);
            finishLinkApp(false);
        } else if(homeResult == HOME_CHANGE_RESULT_NG_NO_DIALOG) {
            Log.w(TAG, "  -> change home NG no dialog!");
            result = 2;
            sendStartLinkActivityResult(result);
            startSrcActivity();
            finishLinkApp(true);
        } else if(homeResult == HOME_CHANGE_RESULT_OK) {
            // sLinkIntent was set by initializeLinkApp together with the starting flag checked
            // above.
            result = startLinkActivity(sLinkIntent, true);
            sendStartLinkActivityResult(result);
            if (result != 0) {
                startSrcActivity();
            }
            finishLinkApp(true);
        } else {
            result = 2;
            sendStartLinkActivityResult(result);
            startSrcActivity();
            finishLinkApp(true);
        }

    }
    
    /**
     * A stale timeout is ignored. When the result has already arrived, finishLinkApp has cleared
     * the transition flag, so this does nothing. Otherwise 2 is sent, and the source app is
     * restarted unless the change-home-screen flag is set.
     */
    private void onTimeoutHomeTransition(Intent intent) {
        Log.i(TAG, "onTimeoutHomeTransition");
        if(isHomeTransition()) {

            int result = 2;
            sendStartLinkActivityResult(result);
            if(!isChangeHomeScreen()) {
                // 元のアプリを起動する。
                startSrcActivity();
            }
            finishLinkApp(true);
        }
    }
    
    /**
     * Acts only on a real change of value, so setting true twice does not post two timeouts.
     * Setting true posts a runnable that sends EVENT_TIMEOUT_HOME_TRANSITION back to this service
     * after 10 s; setting false removes that runnable.
     */
    private void setIsHomeTransition(boolean isHomeTransition) {
        Log.i(TAG, "setIsHomeTransition " + sIsHomeTransition + "," + isHomeTransition);
        if(isHomeTransition != sIsHomeTransition) {
            sIsHomeTransition = isHomeTransition;
        
            if(sIsHomeTransition) {
                if(sTimeoutCaller == null) {
                    sTimeoutCaller = new Runnable() { 
                        @Override
                        public void run() { 
                            Log.i(TAG, "sTimeoutCaller->timeout.");
                            // タイムアウトしたのでイベントを投げ直す。
                            Intent serviceIntent = new Intent(LinkActivityService.this, LinkActivityService.class);
                            serviceIntent.putExtra(EXTRA_KEY_EVENT, EVENT_TIMEOUT_HOME_TRANSITION);
                            startService(serviceIntent); 
                        }
                    };
                }
                sTimeoutHandler.postDelayed(sTimeoutCaller, TIMEOUT_WAIT_HOME_TRANSITION);
            
            } else {
                if (sTimeoutCaller != null) {
                    sTimeoutHandler.removeCallbacks(sTimeoutCaller);
                    sTimeoutCaller = null;
                }
            }
        }
    }
    private boolean isHomeTransition() {
        return sIsHomeTransition;
    }

    public static synchronized void setIsHomeKeyPush(boolean pushed)  {
        Log.i(TAG,"setIsHomeKeyPush:" + pushed);
        sIsHomeKeyPush = pushed;
    }

    public static synchronized void setIsChangeHomeScreen(boolean b)  {
        Log.i(TAG,"setIsChangeHomeScreen:" + b);
        sIsChangeHomeScreen = b;
    }

    public static synchronized void setIsResumeReasonLogout(boolean b)  {
        Log.i(TAG,"setResumeReasonLogout:" + b);
        sIsResumeReasonLogout = b;
    }

    /**
     * Returns 0 when the start call completes, 3 on ActivityNotFoundException and 4 on
     * SecurityException. It adds flags and an extra to the passed intent, and after a start it
     * broadcasts the component and the intent. isLink is true for the target and false when
     * restarting the source.
     */
    private int startLinkActivity(Intent intent, boolean isLink) {
        int rlt = 0;
        try{
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("LINK_START_ACTIVITY", isLink);

            LauncherApplication app = (LauncherApplication) getApplicationContext();
            app.startActivityNoDelay(this, intent);
            Log.i(TAG, "  ->start");

            Intent startIntent = new Intent(getPackageName());
            startIntent.setAction("com.android.launcher.action.START_ACTIVTY_INFO");
            startIntent.putExtra("COMPONENT_NAME", intent.getComponent());
            startIntent.putExtra("Intent", intent);
            this.sendBroadcast(startIntent);
            Log.i(TAG, "sendBroadcast startActivityInfo:" + intent.toUri(0));

        }catch (ActivityNotFoundException ex) {
            Log.w(TAG, "  ->not found.", ex);
            rlt = 3;
        }
        catch (SecurityException ex) {
            Log.w(TAG, "  ->security exception.", ex);
            rlt = 4;
        }
        return rlt;
    }
    
    /**
     * Starts this app's Launcher activity explicitly, tagged with an INTENT_REASON extra, and
     * returns the same codes as startLinkActivity.
     */
    private int startSystemLauncher() {
        Log.i(TAG, "startSystemLauncher");
        int rlt = 0;
        try {
            Intent intent = new Intent(this, Launcher.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("INTENT_REASON", "LINK_START_ACTIVITY");
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            LauncherApplication app = (LauncherApplication) getApplicationContext();
            app.startActivityNoDelay(this, intent);
            Log.i(TAG, "  -> start");
        }
        catch (ActivityNotFoundException ex) {
            Log.w(TAG, "  -> not found.", ex);
            rlt = 3;
        }
        catch (SecurityException ex) {
            Log.w(TAG, "  -> security exception.", ex);
            rlt = 4;
        }
        
        return rlt;
    }
    
    /**
     * Fallback that starts whatever activity the system resolves for the HOME category, with the
     * same return codes; the caller in this file ignores them.
     */
    private int startSettingLauncher() {
        Log.i(TAG, "startSettingLauncher");
        int rlt = 0;
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            LauncherApplication app = (LauncherApplication) getApplicationContext();
            app.startActivityNoDelay(this, intent);
            Log.i(TAG, "  -> start");
        }
        catch (ActivityNotFoundException ex) {
            Log.w(TAG, "  -> not found.", ex);
            rlt = 3;
        }
        catch (SecurityException ex) {
            Log.w(TAG, "  -> security exception.", ex);
            rlt = 4;
        }
        
        return rlt;
    }

    // 元のアプリを起動し、失敗した場合はホーム画面を起動する。
    private void startSrcActivity() {
        if(sLinkIntent != null) {
            Intent srcIntent = sLinkIntent.getParcelableExtra(EXTRA_KEY_SOURCE_INTENT);
            int rlt = startLinkActivity(srcIntent, false);
            if (rlt != 0) {
                startSettingLauncher();
            }
        }
    }

    /**
     * Depends on sId, so callers must send the result before finishLinkApp nulls it; every caller
     * here does.
     */
    private void sendStartLinkActivityResult(int result) {
        sendStartLinkActivityResult(sId, result);
    }
    
    /**
     * Both routes carry the same ID and RESULT extras. The SDK route uses a different action and
     * limits delivery to receivers that hold the given permission; the other route is an
     * unrestricted broadcast.
     */
    private void sendStartLinkActivityResult(String id, int result) {
        String action = "jp.co.ricoh.advop.launcher.action.LINK_START_ACTIVITY_RESULT";
        Intent resultIntent = new Intent();
        resultIntent.putExtra("ID", id);
        resultIntent.putExtra("RESULT", result);
        if(sIsRequestSDK){
            action = "jp.co.ricoh.isdk.sdkservice.system.RES_START_LINK_ACTIVITY";
            resultIntent.setAction(action);
            sendBroadcast(resultIntent, "jp.co.ricoh.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION");
        }else{
            resultIntent.setAction(action);
            sendBroadcast(resultIntent);
        }
        Log.i(TAG, "sendBroadcast "+resultIntent.getAction()+"id=" + id + ",result=" + result + ", isSDK:"+sIsRequestSDK);
    }
    
    // 起動リクエストを受け付けたので各種状態を初期化する。
    private void initializeLinkApp(String id, Intent intent) {
        Log.i(TAG, "initializeLinkApp");
        LauncherModel.resetTimerForSystemReset();
        sId = id;
        sLinkIntent = intent;
        setStartingLinkActivity(true);
        sIsClickStateInfoButton = false;
        sIsClickStopButton = false;
        setIsHomeKeyPush(false);
        setIsChangeHomeScreen(false);
        setIsHomeTransition(true);
        setIsResumeReasonLogout(false);
        EnableStopAndStateInfoKeyTimer.disable(this);
    }
    
    // 起動結果を受け取ったあとの処理を終了するので各種状態を初期化する。
    private void finishLinkApp(boolean resume) {
        Log.i(TAG, "finishLinkApp");
        sId = null;
        sLinkIntent = null;
        setStartingLinkActivity(false);
        sIsClickStateInfoButton = false;
        sIsClickStopButton = false;
        setIsHomeKeyPush(false);
        setIsChangeHomeScreen(false);
        setIsHomeTransition(false);
        setIsResumeReasonLogout(false);
        EnableStopAndStateInfoKeyTimer.enable(this, resume);
    }
    
    /**
     * 一番前のアプリのパッケージ名を取得する
     * @return packageName 一番前のアプリのパッケージ名
     */
    private String getRunningTaskPackageName() {
        Intent ri;
        String packageName;
        ri = new Intent();
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        packageName = null;
        // Asking for at most one task returns only the top task; the loop takes its base
        // activity's package. The result is null when the list is null or empty.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (null != taskInfo) {
            for (ActivityManager.RunningTaskInfo task : taskInfo) {
                ri.setComponent(task.baseActivity);
                packageName = task.baseActivity.getPackageName();
            }
        }
        Log.i(TAG, "getRunningTaskPackageName"+" packageName="+packageName);
        return packageName;
    }

}
