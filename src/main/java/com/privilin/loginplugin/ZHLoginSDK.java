/*
 * Keeps one process-wide login session for the plugin and drives it through the integer state
 * field: -2 before setup, 2 idle, 4 while a login runs, 5 logged in, 6 after a failed login.
 * initSdk (or loginWithUpdate) builds the protocol tasks and registers this object as their
 * listener. Each task reports back through onComplete, which updates state, userInfo and the
 * caches and then posts a numbered message to the main-looper handler for the UI work. initialize,
 * called with an activity, either rebuilds everything from the saved SdkConfig and PreferenceStore
 * when application is unset, or refreshes the floating window when the user is already logged in.
 * logOut and switchAccount tear the session down through clearSession.
 */
package com.privilin.loginplugin;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.privilin.lib.Utils.AsyncTask;
import com.privilin.lib.Utils.TaskListener;
import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.activities.ZHLoginActivity;
import com.privilin.loginplugin.bean.PendingLogin;
import com.privilin.loginplugin.bean.VoucherBean;
import com.privilin.loginplugin.bean.ZHMessageInfo;
import com.privilin.loginplugin.cache.CacheStore;
import com.privilin.loginplugin.callback.OnCheckUpdateListener;
import com.privilin.loginplugin.callback.OnLoginCancelListener;
import com.privilin.loginplugin.callback.OnLoginListener;
import com.privilin.loginplugin.callback.OnRegistCancelListener;
import com.privilin.loginplugin.constants.ErrorCodes;
import com.privilin.loginplugin.constants.ErrorMessages;
import com.privilin.loginplugin.encrypt.util.ZHEngyptor;
import com.privilin.loginplugin.protocols.AliAuthProtocol;
import com.privilin.loginplugin.protocols.BindProtocol;
import com.privilin.loginplugin.protocols.EventReportProtocol;
import com.privilin.loginplugin.protocols.LoginProtocol;
import com.privilin.loginplugin.protocols.LoginRequest;
import com.privilin.loginplugin.protocols.LogoutProtocol;
import com.privilin.loginplugin.protocols.MessageProtocol;
import com.privilin.loginplugin.protocols.PayProtocol;
import com.privilin.loginplugin.protocols.TokenProtocol;
import com.privilin.loginplugin.protocols.UpdateRequest;
import com.privilin.loginplugin.protocols.UserInfoProtocol;
import com.privilin.loginplugin.protocols.VerifyProtocol;
import com.privilin.loginplugin.protocols.VoucherProtocol;
import com.privilin.loginplugin.stats.StatsManager;
import com.privilin.loginplugin.storage.UserDataStore;
import com.privilin.loginplugin.views.AliAuthDialog;
import com.privilin.loginplugin.views.DialogView;
import com.privilin.loginplugin.views.ImageAndTextDialog;
import com.privilin.loginplugin.views.LoadingDialog;
import com.privilin.loginplugin.views.ZHFloateWindow;
import com.privilin.payPlugin.DensityUtils;
import com.privilin.payPlugin.PayManager;
import com.privilin.payPlugin.utils.DeviceUtils;
import com.privilin.payPlugin.utils.SystemHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Because it implements TaskListener, each protocol registered with addListener(this) reports to
 * onComplete. onComplete tells the tasks apart by comparing references against the fields below,
 * so replacing a field makes any result still pending from the old task fall through.
 */
public final class ZHLoginSDK implements TaskListener {
    /**
     * Created lazily by getInstance and never reset, so every caller shares this one object for
     * the life of the process.
     */
    private static ZHLoginSDK instance;
    /**
     * Holds the listener and context of a login asked for while loginMode is 1. A later parked
     * request replaces it, a normal startLogin clears it, and initialize replays it when loginMode
     * is 2.
     */
    private PendingLogin pendingLogin;
    /**
     * checkUpdate replaces this on each call. Only the newest request's result matches the update
     * branch of onComplete.
     */
    UpdateRequest updateRequest;
    /**
     * loginRequest and loginProtocol are the two login tasks. onComplete accepts their results
     * only while state is still 4.
     */
    private LoginRequest loginRequest;
    private LoginProtocol loginProtocol;
    private AliAuthProtocol aliAuthProtocol;

    private UserInfoProtocol userInfoProtocol;
    private TokenProtocol tokenProtocol;
    private PayProtocol payProtocol;
    private VoucherProtocol voucherProtocol;
    /**
     * Created in initSdk. initialize resumes it whenever the user is logged in, and a successful
     * result posts TouristLoginRunnable.
     */
    private BindProtocol sessionProtocol;
    private VerifyProtocol verifyProtocol;

    /**
     * Set by markLoginDialogPending and consumed once by initialize, which clears it, shows the
     * loading dialog and sends an auth request.
     */
    private boolean loginDialogPending;
    private boolean floatEnabled;
    public static boolean isShowTouristLogin;
    /**
     * Allows one repeat auth request when the first comes back with the flag "0", and is reset to
     * 0 once a final message is posted.
     */
    private int aliAuthRetryCount = 0;
    private String phone = "";
    private String customServicePhone = "";
    private String regPhone = "";
    String assistPackage = "me.privilin.androidassist";
    /**
     * Built on the main looper by getUiHandler the first time it is needed. A voucher count update
     * posts message 2 here rather than to handler.
     */
    private Handler uiHandler;

    /**
     * These are raw Vectors, and the add and notify methods fix their element types. addListener
     * keeps each Vector free of duplicates and nulls.
     */
    Vector loginListeners;
    Vector updateListeners;
    Vector messageListeners;

    private Vector loginCancelListeners;
    private Vector registCancelListeners;

    ZHFloateWindow floatWindow;
    LoadingDialog loadingDialog;
    AliAuthDialog aliAuthDialog;
    DialogView dialogView;

    private String channelId = "";
    public static String appWebviewUrl;

    /**
     * The context of the latest normal startLogin call. startLoginActivity launches the login
     * screen from it.
     */
    Context loginContext;
    Context checkUpdateContext;
    Handler handler;
    long time;
    ZHUserInfo userInfo;
    ZHPayUserInfo payUserInfo;
    /**
     * Filled in when a login or the init task fails, and set back to null when a new user-based
     * login starts.
     */
    ZHErrorInfo lastError;
    private CacheStore dataCache;
    public boolean isLoginPending;
    PreferenceStore userCache;
    Application application;
    // -2：未初始化，2：未登录，4：登录中，5：已登录，6：登录失败
    int state;
    // 0：横屏，1：竖屏
    public static int orientation = 1;
    /**
     * Persists state, orientation and the tourist-login flag. onComplete and finishLogout write
     * state into it, and initialize and againLoad read it back.
     */
    SdkConfig sdkConfig;
    public static boolean isTestMode = false;

    boolean isLoginCancelled = false;
    // 0：正常登录，1：暂存登录请求，2：执行暂存的登录请求
    public int loginMode = 0;

    /**
     * Static and created only in initSdk. initUserProps, resetUserProps, getRedRound and the badge
     * check all dereference it, so they need initSdk to have run first.
     */
    static UserDataStore userDataStore;

    /**
     * Non-null once the message receiver is registered, so repeated initSdk calls register it only
     * once.
     */
    private IntentFilter messageFilter;

    /**
     * Every listener list starts empty, and state stays -2 until initSdk or a restored config sets
     * it.
     */
    private ZHLoginSDK() {
        loginListeners = new Vector();
        updateListeners = new Vector();
        messageListeners = new Vector();
        loginCancelListeners = new Vector();
        registCancelListeners = new Vector();
        state = -2;
    }

    /**
     * Returns null until initSdk, initialize or againLoad has stored an activity's application.
     */
    public static Application getApplication() {
        return getInstance().application;
    }

    /**
     * Logout only proceeds from state 5 (logged in); in every other state it returns false and
     * nothing is touched. Inside the lock, pending login tasks lose their listeners before they
     * are stopped, so a late result cannot reach onComplete. The state becomes 2 before
     * LogoutThread starts.
     */
    private boolean clearSession() {
        if (state != 5) {
            return false;
        }

        synchronized (this) {
            if (loginProtocol != null) {
                loginProtocol.clearListeners();
                loginProtocol.stop();
                loginProtocol = null;
            }
            if (loginRequest != null) {
                loginRequest.clearListeners();
                loginRequest.stop();
                loginRequest = null;
            }
            if (userInfo != null) {
                LogoutProtocol l = new LogoutProtocol(application);
                String userId = userInfo.getUserId();
                String token = ZHLoginSDK.getInstance().userCache.getToken();
                String appId = sdkConfig.appId;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userId", userId);  //登录的userId
                params.put("token", token);    // userCache保存的token
                params.put("appId", appId);    //SDK appId
                l.start(params);
            }
            state = 2;
        }
        LogoutThread thread = new LogoutThread(this);
        thread.start();
        return true;
    }

    /**
     * Copies the listeners into an array, so callbacks that add or remove listeners do not disturb
     * the caller's loop.
     */
    final OnLoginListener[] getLoginListeners() {
        OnLoginListener[] listeners = new OnLoginListener[loginListeners.size()];
        loginListeners.toArray(listeners);
        return listeners;
    }

    /**
     * Adds a row with the values "1","1","0","0" when the current user has none, and leaves an
     * existing row untouched. It then copies the four stored counters onto the ZHUserInfo
     * singleton.
     */
    private static void initUserProps() {
        ZHUserInfo zuser = ZHUserInfo.getInstance();
        if (!userDataStore.exists(zuser.userId)) {
            userDataStore.insert(zuser.getUserId(), "1", "1", "0", "0");
        }
        zuser.setRechargeRed(userDataStore.getIntValue(zuser.userId, "recharge_red"));
        zuser.setVoucherNum(userDataStore.getIntValue(zuser.userId, "voucher_num"));
        zuser.setPropNum(userDataStore.getIntValue(zuser.userId, "prop_num"));
        zuser.setVipRedRound(userDataStore.getIntValue(zuser.userId, "vip_red"));
    }

    /**
     * Works like initUserProps, but a new row gets "2","2" as its first two values. For a user who
     * already has a row, this only reloads the four counters.
     */
    public static void resetUserProps() {
        ZHUserInfo zuser = ZHUserInfo.getInstance();
        if (!userDataStore.exists(zuser.userId)) {
            userDataStore.insert(zuser.getUserId(), "2", "2", "0", "0");
        }
        zuser.setRechargeRed(userDataStore.getIntValue(zuser.userId, "recharge_red"));
        zuser.setVoucherNum(userDataStore.getIntValue(zuser.userId, "voucher_num"));
        zuser.setPropNum(userDataStore.getIntValue(zuser.userId, "prop_num"));
        zuser.setVipRedRound(userDataStore.getIntValue(zuser.userId, "vip_red"));
    }

    /**
     * Hides the floating window before the login screen covers it. loginContext must already have
     * been set by startLogin, or startActivity throws on null. The NEW_TASK flag lets the call
     * work from a non-activity context.
     */
    static void startLoginActivity(ZHLoginSDK sdk, int flags, Bundle bundle) {
        ZHFloateWindow.getInstance().hide();
        Intent intent = new Intent();
        intent.setClass(sdk.loginContext, ZHLoginActivity.class);
        intent.setFlags(flags);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sdk.loginContext.startActivity(intent);
    }

    /**
     * Each registered update listener is told once, then the list is emptied. A caller must add
     * its listener again through checkUpdate to hear the next outcome.
     */
    static void notifyCheckUpdateFailed(ZHLoginSDK sdk, ZHErrorInfo errorInfo, int type) {
        for (int i = 0; i < sdk.updateListeners.size(); i++) {
            ((OnCheckUpdateListener) sdk.updateListeners.get(i)).onCheckUpdateFailed(errorInfo, type);
        }
        sdk.updateListeners.removeAllElements();
    }

    /**
     * Same one-shot delivery as the failure path: every listener is called and then the list is
     * cleared.
     */
    static void notifyCheckUpdateSuccess(ZHLoginSDK sdk, boolean isForceUpdate, boolean isTestMode, boolean isNeedUpdate) {
        for (int i = 0; i < sdk.updateListeners.size(); i++) {
            ((OnCheckUpdateListener) sdk.updateListeners.get(i)).onCheckUpdateSuccess(isForceUpdate, isTestMode, isNeedUpdate);
        }
        sdk.updateListeners.removeAllElements();
    }

    /**
     * Saves the current state, which is 2 after clearSession, so a restart does not restore a
     * logged-in user. The cached user list, pay info and ZHUserInfo singleton are cleared, and
     * message 1 is posted, only when a user was present.
     */
    static void finishLogout(ZHLoginSDK sdk) {
        sdk.sdkConfig.state = sdk.state;
        sdk.sdkConfig.save();
        if (sdk.userInfo != null) {
            sdk.userCache.setUserInfoList(null);
            sdk.userCache.save();
            sdk.payUserInfo = null;
            sdk.userInfo = null;
            ZHUserInfo.clearInstance();
            sdk.handler.obtainMessage(1).sendToTarget();
        }
    }

    /**
     * Returns an array copy of the message listeners, taken the same way as getLoginListeners.
     */
    static MessageListener[] getMessageListeners(ZHLoginSDK sdk) {
        MessageListener[] listeners = new MessageListener[sdk.messageListeners.size()];
        sdk.messageListeners.toArray(listeners);
        return listeners;
    }

    /**
     * Clears the cancel flag. The return value is false on every call.
     */
    static boolean resetLoginCancelled(ZHLoginSDK sdk) {
        sdk.isLoginCancelled = false;
        return false;
    }

    public final ZHUserInfo getUserInfo() {
        return userInfo;
    }

    public final String getChannelId() {
        return channelId;
    }

    public final ZHPayUserInfo getPayUserInfo() {
        return payUserInfo;
    }

    /**
     * Sets state to 2 after stopping both login tasks. Because onComplete handles login results
     * only in state 4, a result that still arrives is dropped, and startLogin accepts the next
     * login. Unlike clearSession, this leaves the tasks' listeners in place.
     */
    public final void cancelLogin() {
        isLoginCancelled = true;
        if (loginProtocol != null) {
            loginProtocol.stop();
        }
        if (loginRequest != null) {
            loginRequest.stop();
        }
        state = 2;
    }

    public final String getCustomServicePhone() {
        return customServicePhone;
    }

    public final String getRegPhone() {
        return regPhone;
    }

    /**
     * Posts message -1, the same message startLogin sends for a context login.
     */
    public final void notifyStateChanged() {
        handler.obtainMessage(-1).sendToTarget();
    }

    /**
     * loadingDialog is created in initialize, so this must not be called before an activity has
     * been passed there.
     */
    public final void showLoading() {
        loadingDialog.show();
    }

    /**
     * Posts message 23, the same message onComplete sends when the auth flag is still "0" after
     * one retry.
     */
    public final void notifyAliAuthRequired() {
        Message m = handler.obtainMessage();
        m.what = 23;
        m.sendToTarget();
    }

    public final void notifyPayReady() {
        handler.sendEmptyMessage(24);
    }

    /**
     * verifyProtocol is created in initSdk. Its result comes back to onComplete and is posted as
     * message 20 with the data on success, or 21 with the description on failure.
     */
    public final void requestVerify() {
        VerifyProtocol p = verifyProtocol;
        String user_id = ZHUserInfo.getInstance().getUserId();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", user_id);
        params.put("appId", ZHLoginSDK.getInstance().sdkConfig.appId);
        p.start(params);
    }

    /**
     * Runs the restore branch when application is null and the refresh branch when state is 5.
     * Either way it then replays a parked login if loginMode is 2. The loading dialog is built,
     * shown once for binding and then dismissed, so it starts hidden.
     */
    public final void initialize(Activity activity) {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.initView();
        loadingDialog.show();
        loadingDialog.bindEvents();
        loadingDialog.dismiss();
        // No application means this process never ran initSdk. State, orientation and the last
        // user are rebuilt from what was saved earlier.
        if (this.application == null) {
            if (activity != null) {

                setApplication(activity);
                initFloatWindow(activity);

                if (loginDialogPending || floatEnabled) {
                    ZHFloateWindow.getInstance().hide();
                    if (loginDialogPending) {
                        loginDialogPending = false;
                        loadingDialog.show();
                        aliAuthDialog = new AliAuthDialog(activity);
                        aliAuthProtocol.requestAuth(ZHUserInfo.getInstance().getUserId());
                    }
                }

                SystemHelper.getInstance().init(this.application);
                // SdkConfig.load brings back the state saved by onComplete or finishLogout. A user
                // who was logged in before a restart therefore returns to state 5 without a new
                // login.
                sdkConfig = SdkConfig.load(activity);
                userCache = PreferenceStore.getInstance().getStore();

                orientation = sdkConfig.orientation;
                state = sdkConfig.state;//对登录状态初始化

                // On tablets tourist login is always off; on other devices the saved flag is used.
                if (DensityUtils.isTablet(getInstance().application)) {
                    isShowTouristLogin = false;
                } else {
                    isShowTouristLogin = sdkConfig.isShowTouristLogin;
                }

                ZHEngyptor.init(this.application);
                initHandler(this.application);
                getUiHandler(this.application);
                channelId = DeviceUtils.getChannelId(this.application);
                StatsManager.getInstance(this.application).report();
                // The caches and protocols are rebuilt under the same lock that startLogin and
                // onComplete use, and each one registers this object so its results reach
                // onComplete.
                synchronized (this) {
                    dataCache = new CacheStore(this.application);
                    userInfoProtocol = new UserInfoProtocol(application);
                    userInfoProtocol.addListener(this);
                    tokenProtocol = new TokenProtocol(application);
                    tokenProtocol.addListener(this);
                    payProtocol = PayManager.getInstance().getProtocolFactory().getPayProtocol();
                    payProtocol.addListener(this);

                    // The first cached user becomes the current user, and its name, id and token
                    // are copied into the pay singleton.
                    if (userCache.getUserInfoList() != null && userCache.getUserInfoList().size() > 0) {
                        userInfo = (ZHUserInfo) userCache.getUserInfoList().get(0);
                        payUserInfo = ZHPayUserInfo.getInstance();
                        payUserInfo.setUserName(userInfo.userName);
                        payUserInfo.setUserId(userInfo.userId);
                        payUserInfo.setLoginToken(userInfo.loginToken);
                    }
                }
            }
        } else if (state == 5) {

            // Points the logged-in user's floating window at the new activity before its badge and
            // visibility are worked out.
            floatWindow.markHidePending();
            floatWindow.setContext(activity);

            if (sessionProtocol != null) {
                sessionProtocol.resume();
            }

            activity.getSharedPreferences("HMVIP", 0).getBoolean("vipVisible", true);
            int Int1 = Integer.parseInt("1");
            // The badge stays on when the recharge or VIP marker equals 1, or when the in-memory
            // voucher count is higher than the stored one. For example, 3 vouchers in userInfo
            // against 2 stored turns the badge on.
            if ((userInfo.getRechargeRed() == Int1 || userInfo.getVipRedRound() == Int1) || userInfo.getVoucherNum() > userDataStore.getIntValue(ZHUserInfo.getInstance().getUserId(), "voucher_num")) {
                floatWindow.setAlwaysShowBadge(true);
            } else {
                floatWindow.setAlwaysShowBadge(false);
            }
            floatWindow.invalidate();

            // Android reports portrait as 1 and landscape as 2. The SDK orientation 1 expects 1,
            // and any other value expects 2. Only when the device matches and a dialog is pending
            // or the float is enabled is the window kept hidden; in every other case it is shown.
            if (getInstance().application.getResources().getConfiguration().orientation ==
                    (orientation != 1 ? 2 : 1)
                    && (loginDialogPending || floatEnabled)) {
                ZHFloateWindow.getInstance().hide();
                if (loginDialogPending) {
                    loginDialogPending = false;
                    loadingDialog.show();
                    aliAuthDialog = new AliAuthDialog(activity);
                    aliAuthProtocol.requestAuth(ZHUserInfo.getInstance().getUserId());
                }
            } else {
                floatWindow.show();
            }
        }

        // Mode 2 is set once a message dialog is done. The mode goes back to 0 before the parked
        // request runs, so the request is replayed only once.
        if (loginMode == 2) {
            PendingLogin pendingCache = getInstance().pendingLogin;
            /***
             * 重置标记为普通模式
             */
            getInstance().loginMode = 0;

            /***
             * 执行暂存的登录请求
             */
            if (pendingCache != null) {
                DensityUtils.handlePendingLogin(pendingCache.getParams(), pendingCache.getContext());
            }
        }
    }

    /**
     * Synchronized, so two threads calling it for the first time cannot create two instances.
     */
    public static synchronized ZHLoginSDK getInstance() {
        if (instance == null) {
            instance = new ZHLoginSDK();
        }
        return instance;
    }

    private void setApplication(final Activity activity) {
        this.application = activity.getApplication();
    }

    /**
     * Returns false, with nothing else changed, when the activity or its application is null. On
     * success it sets state to 2, posts message -2 and starts InitThread; the task-null branch of
     * onComplete later resets state to 2 and posts -2 again.
     */
    private boolean initSdk(Activity activity, SdkConfig libConfig, boolean landscape) {
        if (activity == null) {
            return false;
        }
        if (landscape) {
            orientation = 0;
        } else {
            orientation = 1;
        }
        setApplication(activity);
        if (this.application == null) {
            return false;
        }

        // The receiver listens for the action packageName + ".message". On Android 13 and later
        // the export flag must be given, and RECEIVER_NOT_EXPORTED limits delivery to this app.
        if (messageFilter == null) {
            messageFilter = new IntentFilter();
            messageFilter.addAction(application.getPackageName() + ".message");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                application.registerReceiver(new MessageBroadcast(this), messageFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                application.registerReceiver(new MessageBroadcast(this), messageFilter);
            }
        }

        // Replaced on each call, so a result from an earlier session task no longer matches in
        // onComplete.
        sessionProtocol = new BindProtocol(activity);
        sessionProtocol.addListener(getInstance());

        userDataStore = UserDataStore.create(activity);

        initFloatWindow(activity);
        // Tourist login stays off until the update check sets the flag from the server.
        isShowTouristLogin = false;
        SystemHelper.getInstance().init(this.application);
        ZHEngyptor.init(this.application);
        initHandler(this.application);

        getUiHandler(this.application);
        channelId = DeviceUtils.getChannelId(this.application);
        StatsManager.getInstance(this.application).report();

        synchronized (this) {
            // A null libConfig falls back to a default SdkConfig built from the application.
            if (libConfig == null) {
                sdkConfig = new SdkConfig(this.application);
            } else {
                sdkConfig = libConfig;
            }
            dataCache = new CacheStore(this.application);
            addListener(null, messageListeners);
            userInfoProtocol = new UserInfoProtocol(application);
            userInfoProtocol.addListener(this);
            verifyProtocol = new VerifyProtocol(application);
            verifyProtocol.addListener(getInstance());
            aliAuthProtocol = new AliAuthProtocol(application);
            aliAuthProtocol.addListener(getInstance());

            tokenProtocol = new TokenProtocol(application);
            tokenProtocol.addListener(this);
            voucherProtocol = new VoucherProtocol(application);
            voucherProtocol.addListener(this);
            payProtocol = PayManager.getInstance().getProtocolFactory().getPayProtocol();
            payProtocol.addListener(this);
            EventReportProtocol e = new EventReportProtocol(application);
            e.report("0", "101", "", this.application);
        }
        // state is set to 2 only after every protocol exists, so onComplete can rely on them once
        // a login is allowed.
        state = 2;
        handler.obtainMessage(-2).sendToTarget();
        InitThread thread = new InitThread(this);
        thread.start();
        return true;
    }

    /**
     * Synchronized lazy creation. The first context's main looper is used, and later contexts get
     * the same handler.
     */
    public final synchronized Handler getUiHandler(Context context) {
        if (uiHandler == null) {
            uiHandler = new UiHandler(this, context.getMainLooper());
        }
        return uiHandler;
    }

    /**
     * Handles the ".message" broadcast. It picks one message at random, chooses the landscape or
     * portrait image by orientation, opens ImageAndTextDialog when an image URL exists, and
     * reports the message as read.
     */
    public static class MessageBroadcast extends BroadcastReceiver {
        private ZHLoginSDK loginSdk;

        public MessageBroadcast(ZHLoginSDK loginSDK) {
            this.loginSdk = loginSDK;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle msgBundle = intent.getExtras();
            if (msgBundle != null) {
                // Expects the extras to carry a "messageInfos" list whenever they are present.
                List<ZHMessageInfo> msgList = (List<ZHMessageInfo>) msgBundle.getSerializable("messageInfos");
                if (msgList.size() > 0) {
                    // Math.random returns a value in [0, 1), so the index ranges from 0 to size-1.
                    // With 3 messages, 0.7 becomes 2.1 and picks index 2.
                    ZHMessageInfo msg = msgList.get((int) (Math.random() * (msgList.size())));
                    String imgUrl;
                    if (ZHLoginSDK.orientation == 0) {
                        imgUrl = msg.getImageAndTextMessage().gethPictrueUrl();
                    } else {
                        imgUrl = msg.getImageAndTextMessage().getvPictrueUrl();
                    }
                    // Both an empty and a null URL skip the dialog and the read report.
                    if (!"".equals(imgUrl) && imgUrl != null) {
                        // Mode 1 makes startLogin park any login asked for while the dialog is up.
                        loginSdk.loginMode = 1;
                        Intent messageIntent = new Intent(context, ImageAndTextDialog.class);
                        messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The chosen message is added under "messageInfo" next to the original
                        // list in the same bundle.
                        msgBundle.putSerializable("messageInfo", msg);
                        messageIntent.putExtras(msgBundle);
                        context.startActivity(messageIntent);
                        //上报接口，表示图文消息已经阅读
                        MessageProtocol l = new MessageProtocol(context);
                        l.addListener(loginSdk);
                        l.reportRead(msg.getImageAndTextMessage().getId(), "" + msg.getType());
                    }
                }
            }
        }
    }

    /**
     * Each call creates a new MainHandler on the context's main looper, replacing the one the
     * earlier messages went to.
     */
    private void initHandler(Context context) {
        handler = new MainHandler(this, context.getMainLooper(), context);
    }

    public final void setUserInfo(ZHUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Reuses the window singleton, rebinding its context and callback to the given context.
     */
    private void initFloatWindow(Context context) {
        this.floatWindow = ZHFloateWindow.getInstance();
        floatWindow.setContext(context);
        floatWindow.init();
        floatWindow.setCallback(new FloatWindowCallback(this, context));
    }

    /**
     * Logs in with an explicit user and token. When checkRegional is true, a second LoginRequest
     * task also starts.
     */
    public final void login(ZHUserInfo user, String token, OnLoginListener listener, Context context, boolean checkRegional) {
        this.startLogin(user, token, listener, false, context, checkRegional);
    }

    public final void addLoginCancelListener(OnLoginCancelListener listener) {
        addListener(listener, loginCancelListeners);
    }

    public final void addLoginListener(OnLoginListener listener) {
        addListener(listener, loginListeners);
    }

    /**
     * With no user, startLogin skips the protocol login and only posts message -1, or reports "not
     * initialized" when there is no application.
     */
    public final void loginWithContext(OnLoginListener listener, Context context) {
        this.startLogin(null, "", listener, true, context, false);
    }

    public final void addRegistCancelListener(OnRegistCancelListener listener) {
        addListener(listener, registCancelListeners);
    }

    /**
     * Creates a separate ZHErrorInfo for each listener, so one listener changing it does not
     * affect the others, and skips null entries.
     */
    private void notifyLoginFailed(OnLoginListener[] listeners, int code, String desc) {
        for (int i = 0; i < listeners.length; i++) {
            OnLoginListener listener = listeners[i];
            if (listener != null) {
                ZHErrorInfo errorInfo = new ZHErrorInfo();
                errorInfo.code = code;
                errorInfo.desc = desc;
                listener.onLoginFailed(errorInfo);
            }
        }
    }

    /**
     * In mode 1 only the listener and context are parked. Otherwise the listener is registered and
     * the user path, regional path and context path run in that order; each is chosen by its own
     * argument.
     */
    private void startLogin(ZHUserInfo user, String token, OnLoginListener listener, boolean fromContext,
                            Context context, boolean checkRegional) {
        // A parked listener is not added to loginListeners until the request is replayed, and a
        // second parked call replaces the first.
        if (loginMode == 1) {
            // 图文消息显示期间暂存登录请求
            pendingLogin = new PendingLogin();
            pendingLogin.setLoginListener(listener);
            pendingLogin.setContext(context);
        } else {
            this.isLoginCancelled = false;
            loginContext = context;
            // The new listener is added before the snapshot, so it also receives the errors
            // reported below.
            addListener(listener, loginListeners);
            OnLoginListener[] listeners = null;
            if (!loginListeners.isEmpty()) {
                listeners = getLoginListeners();
            }
            if (user != null) {
                synchronized (this) {
                    // These three checks report an error and return, so no second login starts
                    // and the earlier state is kept.
                    if ((this.state == -2) && (listeners != null)) {
                        notifyLoginFailed(listeners, ErrorCodes.LOGIN_NOT_INIT, ErrorMessages.LOGIN_NOT_INIT_DESC);
                    }
                    if ((this.state == 5) && (listeners != null)) {
                        notifyLoginFailed(listeners, ErrorCodes.LOGIN_ALREADY_LOGGED, ErrorMessages.LOGIN_ALREADY_LOGGED_DESC);
                    }
                    if ((this.state == 4) && (listeners != null)) {
                        notifyLoginFailed(listeners, ErrorCodes.LOGIN_IN_PROGRESS, ErrorMessages.LOGIN_IN_PROGRESS_DESC);
                    }
                    if ((this.state == -2) || (this.state == 5) || (this.state == 4)) {
                        return;
                    }
                    // State 4 is set inside the lock, so a concurrent startLogin sees 4 and is
                    // turned away. The network call then starts outside the lock.
                    this.lastError = null;
                    this.state = 4;
                    loginProtocol = new LoginProtocol(this.application);
                    loginProtocol.addListener(this);
                }
                loginProtocol.login(user, token);
            }

            // This path sets state 4 and starts LoginRequest without the state checks used by the
            // user path. Its parameters carry the config, the cache object, the channel, the
            // network type and the current time in milliseconds as a string.
            if (checkRegional) {
                this.state = 4;
                loginRequest = new LoginRequest(this.application);
                loginRequest.addListener(this);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("appInfo", getInstance().sdkConfig);
                params.put("devInfo", getInstance().dataCache);
                params.put("channelID", getInstance().channelId);
                params.put("netType", DensityUtils.getNetType(this.application));
                params.put("timeMillis", "" + System.currentTimeMillis());
                loginRequest.start(params);
            }

            if (fromContext) {
                // A null application means neither initSdk nor initialize has run, so the login
                // reports "not initialized" and stops.
                if (this.application == null) {
                    if (listeners != null) {
                        notifyLoginFailed(listeners, ErrorCodes.LOGIN_NOT_INIT, ErrorMessages.LOGIN_NOT_INIT_DESC);
                    }
                    return;
                }
                handler.obtainMessage(-1).sendToTarget();
            }

            // Cleared after a normal login so that initialize has no stale request to replay.
            pendingLogin = null;
        }
    }

    public final PreferenceStore getUserCache() {
        return userCache;
    }

    /**
     * Repeats the restore steps of initialize's first branch without checking whether application
     * is already set. It does not recreate the protocols, so the existing ones keep their
     * listeners.
     */
    public final void againLoad(Activity activity) {
        if (activity == null) {
            return;
        }
        setApplication(activity);
        initFloatWindow(activity);

        SystemHelper.getInstance().init(this.application);
        sdkConfig = SdkConfig.load(activity);
        userCache = PreferenceStore.getInstance().getStore();

        orientation = sdkConfig.orientation;
        state = sdkConfig.state;//对登录状态初始化

        if (DensityUtils.isTablet(getInstance().application)) {
            isShowTouristLogin = false;
        } else {
            isShowTouristLogin = sdkConfig.isShowTouristLogin;
        }
        ZHEngyptor.init(this.application);
        initHandler(this.application);
        getUiHandler(this.application);
        channelId = DeviceUtils.getChannelId(this.application);
        StatsManager.getInstance(this.application).report();
        synchronized (this) {
            dataCache = new CacheStore(this.application);

            if (userCache.getUserInfoList() != null && userCache.getUserInfoList().size() > 0) {
                userInfo = (ZHUserInfo) userCache.getUserInfoList().get(0);
                payUserInfo = ZHPayUserInfo.getInstance();
                payUserInfo.setUserName(userInfo.userName);
                payUserInfo.setUserId(userInfo.userId);
                payUserInfo.setLoginToken(userInfo.loginToken);
            }
        }
    }

    /**
     * True when any one of five markers is on: the recharge or VIP marker equals 1, vouchers are
     * above the stored count, secureLevel is 1 or less, or there are unread messages. For example,
     * secureLevel 1 alone returns true. userInfo and userDataStore must both be set.
     */
    public final boolean getRedRound() {
        return userInfo.getRechargeRed() == Integer.parseInt("1")
                || userInfo.getVipRedRound() == Integer.parseInt("1")
                || userInfo.getVoucherNum() > userDataStore.getIntValue(ZHUserInfo.getInstance().getUserId(), "voucher_num")
                || getInstance().userInfo.secureLevel <= 1
                || ZHUserInfo.getInstance().getMessageTotalNum() > 0;
    }

    public final int getStatus() {
        return state;
    }

    /**
     * The listener joins updateListeners until the next success or failure empties the list. The
     * work goes to the main handler as message 13, with type in arg1 and the boxed doReport flag
     * in obj.
     */
    public final void checkUpdate(Context context, OnCheckUpdateListener listener, boolean doReport, int type) {
        addListener(listener, updateListeners);
        updateRequest = new UpdateRequest(context);
        updateRequest.addListener(getInstance());
        checkUpdateContext = context;

        Message m = handler.obtainMessage();
        m.what = 13;
        m.arg1 = type;
        m.obj = doReport;
        m.sendToTarget();
    }

    /**
     * The update check runs after initSdk whatever initSdk returns, and only initSdk's result is
     * returned.
     */
    public final boolean loginWithUpdate(Activity context, String appId, boolean landscape, OnCheckUpdateListener listener,
                                         boolean doReport, int type) {
        boolean sdkInitSuccess = this.initSdk(context, new SdkConfig(context, appId), landscape);
        this.checkUpdate(context, listener, doReport, type);
        return sdkInitSuccess;
    }

    /**
     * Synchronized with removeListener. A null listener is ignored, and contains() uses equals, so
     * the same listener is never stored twice.
     */
    private synchronized void addListener(Object listener, Vector listeners) {
        if (listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private synchronized void removeListener(Object listener, Vector listeners) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    public final boolean isFloatEnabled() {
        return this.floatEnabled;
    }

    public final boolean isLogined() {
        return state == 5;
    }

    public final boolean isLoginDialogPending() {
        return this.loginDialogPending;
    }

    public final void markLoginDialogPending() {
        this.loginDialogPending = true;
    }

    /**
     * Hides the floating window and dismisses the loading dialog, which initialize must already
     * have created.
     */
    public final void onPause() {
        if (floatWindow != null) {
            floatWindow.hide();
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public final boolean logOut() {
        boolean clearSession = this.clearSession();

        return clearSession;
    }

    public final void removeLoginCancelListener(OnLoginCancelListener listener) {
        this.removeListener(listener, loginCancelListeners);
    }

    public final void removeLoginListener(OnLoginListener listener) {
        this.removeListener(listener, loginListeners);
    }

    public final void removeRegistCancelListener(OnRegistCancelListener listener) {
        this.removeListener(listener, registCancelListeners);
    }

    public final void setFloatEnabled(boolean enabled) {
        this.floatEnabled = enabled;
    }

    /**
     * Changes only the in-memory state. Nothing is saved to sdkConfig until an onComplete branch
     * or finishLogout saves it.
     */
    public final void setStatus(int state) {
        this.state = state;
    }

    /**
     * The clearSession result is ignored, so when the user is not logged in no logout happens and
     * the context login still starts. Its null listener is dropped by addListener.
     */
    public final void switchAccount(Context context) {
        this.clearSession();
        this.startLogin(null, "", null, true, context, false);
    }

    public final ZHErrorInfo getLastError() {
        return lastError;
    }

    /**
     * Iterates the live Vector rather than a copy, so listeners must not add or remove themselves
     * while being called.
     */
    public final void notifyLoginCancel() {
        if (!loginCancelListeners.isEmpty()) {
            for (Object listener1 : loginCancelListeners) {
                OnLoginCancelListener listener = (OnLoginCancelListener) listener1;
                listener.onLoginCancel();
            }
        }
    }

    public final void notifyRegistCancel() {
        if (!registCancelListeners.isEmpty()) {
            for (Object listener1 : registCancelListeners) {
                OnRegistCancelListener listener = (OnRegistCancelListener) listener1;
                listener.onRegistCancel();
            }
        }
    }

    public final SdkConfig getSdkConfig() {
        return this.sdkConfig;
    }

    public final CacheStore getDataCache() {
        return this.dataCache;
    }

    public final UserInfoProtocol getUserInfoProtocol() {
        return this.userInfoProtocol;
    }

    public final TokenProtocol getTokenProtocol() {
        return this.tokenProtocol;
    }

    @Override
    public final void onStart() {
    }

    /**
     * Only the first branch whose task matches runs, so the order of the checks matters. Login
     * results need state 4. The init result arrives with a null task, and user-info results need
     * state 2 or 6.
     */
    @Override
    public final void onComplete(AsyncTask task, TaskResult result) {
        if ((loginProtocol == task) && (state == 4)) {
            if (result.success) {
                // The voucher request is sent before state becomes 5. Its result comes back
                // separately through the voucherProtocol branch.
                VoucherBean voucherBean = new VoucherBean();
                voucherBean.setSearch_type("1");
                voucherBean.setVoucher_type("0");
                voucherProtocol.request(voucherBean);//获取优惠券
                state = 5;
                userInfo = (ZHUserInfo) result.data;

                // Copies the coin-support flag taken from the init or update result onto the user
                // singleton.
                ZHUserInfo.getInstance().isSupportPrivilinCoin = isSupportPrivilinCoin;

                payUserInfo = ZHPayUserInfo.getInstance();
                payUserInfo.setUserId(userInfo.userId);
                payUserInfo.setLoginToken(userInfo.loginToken);
                payUserInfo.setUserName(userInfo.userName);
                userCache.saveUserInfo(userInfo);
                userCache.save();
                /***
                 * 从数据库读取用户的红点和道具数据
                 */
                {
                    ZHUserInfo zuser = ZHUserInfo.getInstance();
                    if (!userDataStore.exists(zuser.userId)) {
                        userDataStore.insert(zuser.getUserId(), "2", "2", "0", "0");
                    }
                    zuser.setRechargeRed(userDataStore.getIntValue(zuser.userId, "recharge_red"));
                    zuser.setVoucherNum(userDataStore.getIntValue(zuser.userId, "voucher_num"));
                    zuser.setPropNum(userDataStore.getIntValue(zuser.userId, "prop_num"));
                    zuser.setVipRedRound(userDataStore.getIntValue(zuser.userId, "vip_red"));
                }
                // Message 9 signals a successful login and message 10 a failed one.
                handler.obtainMessage(9).sendToTarget();
            } else {
                state = 6;
                lastError = new ZHErrorInfo();
                lastError.code = result.code;
                lastError.desc = result.desc;
                handler.obtainMessage(10).sendToTarget();
            }

            // The state is saved on both success and failure, so a restart restores either 5 or 6.
            sdkConfig.state = state;
            sdkConfig.save();

        } else if ((loginRequest == task) && (state == 4)) {
            if (result.success) {
                state = 5;
                userInfo = (ZHUserInfo) result.data;

                ZHUserInfo.getInstance().isSupportPrivilinCoin = isSupportPrivilinCoin;

                payUserInfo = ZHPayUserInfo.getInstance();
                payUserInfo.setUserId(userInfo.userId);
                payUserInfo.setLoginToken(userInfo.loginToken);
                payUserInfo.setUserName(userInfo.userName);
                initUserProps();
                handler.obtainMessage(9).sendToTarget();
            } else {
                state = 6;
                lastError = new ZHErrorInfo();
                lastError.code = result.code;
                lastError.desc = result.desc;
                handler.obtainMessage(10).sendToTarget();
            }

            sdkConfig.state = state;
            sdkConfig.save();

        } else if (verifyProtocol == task) {
            if (result.success) {
                Message m = handler.obtainMessage();
                m.obj = result.data;
                m.what = 20;
                m.sendToTarget();
            } else {
                Message m = handler.obtainMessage();
                m.obj = result.desc;
                m.what = 21;
                m.sendToTarget();
            }
        } else if (aliAuthProtocol == task) {
            if (result.success) {
                if ("0".equals(ZHUserInfo.getInstance().getAliNoPwdAuth()) && aliAuthRetryCount <= 0) {
                    aliAuthProtocol.requestAuth(ZHUserInfo.getInstance().getUserId());
                    aliAuthRetryCount++;
                } else if ("0".equals(ZHUserInfo.getInstance().getAliNoPwdAuth()) && aliAuthRetryCount == 1) {
                    Message m = handler.obtainMessage();
                    m.what = 23;
                    m.sendToTarget();
                    aliAuthRetryCount = 0;
                } else {
                    Message m = handler.obtainMessage();
                    m.what = 22;
                    m.sendToTarget();
                    aliAuthRetryCount = 0;
                }
            } else {
                Message m = handler.obtainMessage();
                m.obj = result.desc;
                m.what = 21;
                m.sendToTarget();
            }
        } else if (payProtocol == task) {
            if (result.success) {
                state = 5;
                userInfo = (ZHUserInfo) result.data;
                payUserInfo = ZHPayUserInfo.getInstance();

                payUserInfo.setUserId(userInfo.userId);
                payUserInfo.setLoginToken(userInfo.loginToken);
                payUserInfo.setUserName(userInfo.userName);
                userCache.saveUserInfo(userInfo);
                userCache.save();

                /*
                 *支付sdk登录成功后，初始化数据
                 */
                initUserProps();
                handler.obtainMessage(9).sendToTarget();
                sdkConfig.state = state;
                sdkConfig.save();
            }
        } else if (task == null) {
            synchronized (this) {
                if (result.success) {
                    userInfo = (ZHUserInfo) result.data;
                    /**
                     * 获取服务器的支持的海马币情况
                     */
                    isSupportPrivilinCoin = userInfo.isSupportPrivilinCoin;

                    state = 2;
                } else {
                    state = 2;
                    lastError = new ZHErrorInfo();
                    lastError.code = result.code;
                    lastError.desc = result.desc;
                }
            }
            handler.obtainMessage(-2).sendToTarget();

        } else if (task == this.tokenProtocol) {
            if ((this.state == 5)
                    && result.success) {
                HashMap<String, String> params = (HashMap<String, String>) result.data;
                if (userInfo != null
                        && userInfo.getUserName() != null
                        && params.get("userName") != null
                        && userInfo.getUserName().equals(params.get("userName"))) {
                    userCache.saveUserInfo(userInfo);
                    userCache.save();
                }
            }
        } else if (task == userInfoProtocol && (state == 2 || state == 6) && result.success) {
            try {
                synchronized (this) {
                    userInfo = (ZHUserInfo) result.data;
                    userInfo.isSupportPrivilinCoin = isSupportPrivilinCoin;
                    payUserInfo = ZHPayUserInfo.getInstance();
                    payUserInfo.setUserName(userInfo.userName);
                    payUserInfo.setUserId(userInfo.userId);
                    payUserInfo.setLoginToken(userInfo.loginToken);
                    initUserProps();
                    state = 5;
                    userCache.saveUserInfo(userInfo);
                    userCache.save();
                }
                handler.obtainMessage(9).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (task == this.updateRequest) {
            if (result.success) {
                isSupportPrivilinCoin = ZHUserInfo.getInstance().isSupportPrivilinCoin;
                HashMap<String, Object> tmp = (HashMap<String, Object>) result.data;
                boolean isForceUpdate = ((Boolean) tmp.get("isForceUpdate")).booleanValue();
                String newVer = (String) tmp.get("version");
                boolean isTestModeFlag = (Boolean) tmp.get("isTestMode");
                boolean isDataExsit = (Boolean) tmp.get("isDataExsit");

                appWebviewUrl = (String) tmp.get("app_webview_url");
                String clientData = (String) tmp.get("clientData");
                List messageInfos = (List) tmp.get("messageInfos");

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("isForceUpdate", isForceUpdate);
                params.put("isTestMode", isTestModeFlag);
                params.put("isDataExsit", isDataExsit);
                // isNeedUpdate is true in test mode. Otherwise, when isDataExsit is set,
                // DensityUtils.needUpdate compares against newVer; in any other case it is false.
                // For example, test mode false and isDataExsit false gives false whatever the
                // version.
                boolean isNeedUpdate;
                if (isTestModeFlag) {
                    isNeedUpdate = true;
                } else if (isDataExsit) {
                    isNeedUpdate = DensityUtils.needUpdate(application, newVer);
                } else {
                    isNeedUpdate = false;
                }

                params.put("clientData", clientData);
                params.put("app_webview_url", appWebviewUrl);
                params.put("isNeedUpdate", isNeedUpdate);
                params.put("messageInfos", messageInfos);

                // These values feed getPhone, getCustomServicePhone and getRegPhone.
                phone = (String) tmp.get("phone");
                customServicePhone = (String) tmp.get("pay_custom_service");
                regPhone = (String) tmp.get("regPhone");

                TelephonyManager mTelephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);

                int simState = mTelephonyManager.getSimState();

                if (simState == 5) {//SIM_STATE_READY
                    regPhone.equals("");
                }

                if (!com.alipay.android.app.b.b.getModel().equals("Droid4X")) {
                    DensityUtils.isTablet(getInstance().application);
                }

                // As in initialize, tablets never show tourist login. The value is saved to
                // sdkConfig so that initialize and againLoad restore it.
                if (DensityUtils.isTablet(getInstance().application)) {
                    ZHLoginSDK.isShowTouristLogin = false;
                } else {
                    ZHLoginSDK.isShowTouristLogin = (Boolean) tmp.get("isShowTouristLogin");
                }

                sdkConfig.isShowTouristLogin = ZHLoginSDK.isShowTouristLogin;
                sdkConfig.save();

                // On success, message 12 carries the assembled params map. On failure, message 11
                // carries the whole TaskResult.
                Message m = handler.obtainMessage();
                m.what = 12;
                m.obj = params;
                m.sendToTarget();
            } else {
                Message m = handler.obtainMessage();
                m.what = 11;
                m.obj = result;
                m.sendToTarget();
            }
        } else if (task == voucherProtocol) {
            if (result.success) {
                // The data is the voucher count as a string. It replaces the singleton's count,
                // userInfo then points at the singleton, and uiHandler must already exist to
                // receive message 2.
                String num = (String) result.data;//表示返回几张优惠券
                int voucherNum = Integer.parseInt(num);
                ZHUserInfo.getInstance().setVoucherNum(voucherNum);
                userInfo = ZHUserInfo.getInstance();
                Message msg = uiHandler.obtainMessage();
                msg.what = 2;
                uiHandler.sendMessage(msg);
            }

        } else if (sessionProtocol == task && result.success) {
            // The runnable is posted to the main handler, so it runs on the main looper and not on
            // the task's thread.
            handler.post(new TouristLoginRunnable(this));
        }
    }

    @Override
    public final void onStop() {

    }

    public final String getPhone() {
        return this.phone;
    }

    /**
     * Starts as true. It is overwritten by the init result and the update check, and copied onto
     * user objects when a login succeeds.
     */
    public boolean isSupportPrivilinCoin = true;//是否支持海马币

}
