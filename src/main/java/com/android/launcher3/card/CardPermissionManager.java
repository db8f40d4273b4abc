/*
 * Keeps a process-wide flag for whether launcher cards are permitted, mirrors it into a secure
 * setting, and reacts when the assistant-screen side reports a change. init registers a content
 * observer on the guider URI and, outside FeatureOption.isExp builds, a receiver for the
 * boot-guide broadcast. Both lead to syncCardPermissionState, which reads the state off the main
 * thread and then, on the main executor, runs the cancel flow, the restore flow, or just stores
 * the value. The cancel and restore flows refresh workspace cards through the currently created
 * Launcher. The class also launches the assistant-screen permission activity and tracks whether a
 * toggle-bar request may fall back to a widget when denied.
 */
package com.android.launcher3.card;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Debug;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.common.logcontroller.LogControllerWriter;
import com.android.common.util.BrandComponentUtils;
import com.android.common.util.ExceptionLogHelper;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.Launcher;
import com.android.launcher3.Utilities;
import com.android.launcher3.WorkspaceHelper;
import com.android.launcher3.card.cache.FoldDeviceCardRecorder;
import com.android.launcher3.dragndrop.DragInterfaceManager;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.ContentResolverExtKt;
import com.oplus.card.manager.domain.CardManager;
import com.oplus.card.util.LogD;
import com.oplus.providers.AppSettings;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CardPermissionManager {

    private static final String TAG = "CardPermissionManager";
    //assistant screen package
    public static final String PACKAGE_ASSISTANT_SCREEN = BrandComponentUtils.getString(BrandComponentUtils.CARDPERMISSIONMANAGER_PACKAGE_ASSISTANT_SCREEN);
    public static final String CARD_PATH_GUIDER_CONFIG = "guider_config";
    /**
     * Set once by the static block; it is null when the brand authority string is empty, and every
     * reader then skips provider work.
     */
    public static Uri CARD_GUIDER_CHECKED_URI;

    /**
     * Volatile so the double-checked locking in getInstance never sees a partly built instance.
     */
    private static volatile CardPermissionManager sInstance = null;

    public static final String ACTION_ASSISTANT_SCREEN_STATEMENT = "com.oplus.assistant.ACTION_ENTER_ADVICE";
    // 用于标识权限来源类型
    public static final String PERMISSION_SOURCE_TYPE = "permission_source_type";

    public static final String PREF_KEY_FIRST_TIME_CLICK_CARD_ENTRY = "first_time_click_card_entry";
    /**
     * Returned when the boot-guide setting is absent; any value other than 1, this one included,
     * is read as denied.
     */
    private static final int SETTING_GUIDER_DEFAULT = -1;

    private static final String BOOT_GUIDE_SWITCH = "key_com_coloros_assistantscreen";
    private static final String BOOTRECEIVER_BOOTGUIDE_OVER = "bootreceiver_bootguide_over";
    private static final String ACTION_BOOT_COMPLETED = "com.coloros.bootreg";

    /**
     * Secure setting that persists mHasCardPermission as 1 or 0 across restarts;
     * initPermissionState reads it back.
     */
    private static final String SETTINGS_KEY_CARD_PERMISSION_STATE = "laucher_card_permission_state";

    private static final String PREF_KEY_CARD_PRELOAD = "pref_card_preload";
    public static final String META_DATA_SUPPORT_GLOBAL_DRAG = "com.oplus.assistantscreen.support.card_global_drag";

    public static final int RESULT_CARD_PERMISSION_EXIT = 1001;

    /**
     * 卡片权限已授予的状态值
     */
    public static final int CARD_PERMISSION_GRANTED = 1;

    /**
     * 卡片权限未授予的状态值
     */
    public static final int CARD_PERMISSION_DENIED = 0;


    private ContentObserver mContentObserver;
    private BroadcastReceiver mBootReceiver;

    /**
     * Null until the first isCardPreload call loads it from prefs; after that it is kept in memory
     * and changed only through setCardPreload.
     */
    private Boolean mCardPreLoadEnable = null;

    /**
     * Volatile because it is written on the main executor but also read from the background
     * supplier in syncCardPermissionState.
     */
    private volatile boolean mHasCardPermission = false;

    // External flags for toggle-bar global card enablement
    public static final String EXTRA_ALLOW_WIDGET_FALLBACK_ON_DENIED = "allow_widget_fallback_on_denied";

    /**
     * Set only by the toggle-bar launch path; cleared when that launch cannot start or by
     * clearToggleBarCardPermissionRequestPending, and read by shouldFallbackWidgetOnDenied.
     */
    private volatile boolean mToggleBarCardPermissionRequestPending = false;

    /** Permission state of the universal service card, made for the launcher that shows it. */
    private com.android.launcher3.card.uscard.USRelatedPermissionManager mUsRelatedPermissionManager;

    /**
     * Rebuilds the manager whenever the created Launcher differs from the one it holds, so it
     * never keeps a replaced activity. With no Launcher it returns the last instance, which may be
     * null.
     */
    public synchronized com.android.launcher3.card.uscard.USRelatedPermissionManager getUsRelatedPermissionManager() {
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            return mUsRelatedPermissionManager;
        }
        if (mUsRelatedPermissionManager == null || mUsRelatedPermissionManager.getLauncher() != launcher) {
            mUsRelatedPermissionManager = new com.android.launcher3.card.uscard.USRelatedPermissionManager(
                    new android.os.Handler(android.os.Looper.getMainLooper()),
                    launcher);
        }
        return mUsRelatedPermissionManager;
    }


    private CardPermissionManager() {
    }

    public static CardPermissionManager getInstance() {
        if (sInstance == null) {
            // The lock is LauncherModeManager.class; the second null check inside it stops two
            // threads from each creating an instance.
            synchronized (LauncherModeManager.class) {
                if (sInstance == null) {
                    sInstance = new CardPermissionManager();
                }
            }
        }
        return sInstance;
    }

    static {
        String authority = BrandComponentUtils.getString(BrandComponentUtils.CARDPERMISSIONMANAGER_CARD_AUTHORITY_URI);
        if (!TextUtils.isEmpty(authority)) {
            CARD_GUIDER_CHECKED_URI = Uri.withAppendedPath(Uri.parse(authority), CARD_PATH_GUIDER_CONFIG);
        } else {
            CARD_GUIDER_CHECKED_URI = null;
        }
    }

    private Launcher getLauncher() {
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher != null) {
            return launcher;
        }
        // Logs up to seven caller frames so the file log shows who asked while no Launcher
        // existed.
        LogUtils.toFile(TAG, "getLauncher launcher = null " + Debug.getCallers(7));
        return null;
    }

    public static boolean hasInstanced() {
        return sInstance != null;
    }


    /**
     * The receiver passes the BOOTRECEIVER_BOOTGUIDE_OVER mark, which makes
     * syncCardPermissionState read the boot-guide switch from AppSettings instead of querying the
     * provider. Registration errors are only logged.
     */
    private void registerBootGuideBroadCast() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            final Context appContext = LauncherApplication.getAppContext();
            intentFilter.addAction(ACTION_BOOT_COMPLETED);
            mBootReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    syncCardPermissionState(LauncherApplication.getAppContext(), BOOTRECEIVER_BOOTGUIDE_OVER);
                }
            };
            // RECEIVER_EXPORTED lets broadcasts sent by other apps reach this receiver.
            appContext.registerReceiver(mBootReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } catch (Exception e) {
            ExceptionLogHelper.logError(e, new StringBuilder("bootReceiver send error : "), TAG);
        }
    }

    private void saveCardPermissionState() {
        int cardPermissionState = mHasCardPermission ? CARD_PERMISSION_GRANTED : CARD_PERMISSION_DENIED;
        // Once permission is granted, preload is switched off before the state is written, so a
        // grant also leaves the preload pref false.
        if (mHasCardPermission && isCardPreload(LauncherApplication.getAppContext())) {
            setCardPreload(LauncherApplication.getAppContext(), false);
        }
        Settings.Secure.putInt(LauncherApplication.getAppContext().getContentResolver(),
                SETTINGS_KEY_CARD_PERMISSION_STATE, cardPermissionState);
    }

    /**
     * 卡片权限取消后的处理,刷新对应状态的卡片
     */
    public void cardPermissionCancel(String mark) {

        // The new state is stored before the Launcher check, so it changes even when no Launcher
        // exists; only the card refresh and cache clearing need one.
        LogUtils.d("Card", TAG, "cardPermissionCancel");
        setPermissionState(false, mark + " cardPermissionCancel");

        Launcher launcher = getLauncher();
        if (launcher == null) {
            return;
        }

        WorkspaceHelper.refreshAllCardForPermissionChanged(
                launcher.getWorkspace(), false, false);

        FoldDeviceCardRecorder.INSTANCE.clearAllCardViewCaches("cardPermissionCancel");
    }

    /**
     * 卡片权限开启后的处理,检查未确定状态的卡片，然后刷新卡片；卡片配置列表为空时等列表变化后再刷新。
     */
    public void cardPermissionRestore(String mark) {

        LogUtils.d("Card", TAG, "cardPermissionRestore");
        // As in the cancel flow, the state is stored first. Note that storing true also runs
        // saveCardPermissionState, which can turn preload off before the check below.
        setPermissionState(true, mark + " cardPermissionRestore");

        Launcher launcher = getLauncher();
        if (launcher == null) {
            return;
        }

        List<?> uncertainCardList =
                LauncherCardUtil.getUncertainLauncherCardInfoList();
        // Uncertain cards are rechecked on the workspace before the refresh, so their permission
        // state is settled first.
        if (!uncertainCardList.isEmpty()) {
            LogUtils.toFile("BR-Launcher_", "cardPermissionRestore uncertainCardList.size = " + uncertainCardList.size());
            launcher.getWorkspace().checkInvalidAndNoPermissionCard();
        }
        uncertainCardList.clear();

        // Makes sure mCardPreLoadEnable is loaded, so the unboxing in the next condition does not
        // meet null.
        if (mCardPreLoadEnable == null) {
            isCardPreload(launcher);
        }
        LogD.INSTANCE.fileLog("cardPermissionRestore, mCardPreLoadEnable = " + mCardPreLoadEnable);

        // With preload on and no card configs yet, the refresh waits for the first list change;
        // the callback removes itself through a task posted to the main executor rather than
        // inside onListChange.
        if (mCardPreLoadEnable && CardManager.getInstance().getAllCardConfigList().isEmpty()) {
            CardManager.getInstance().addCardListChangeCallback(new CardManager.CardListChangeCallback() {
                @Override
                public void onListChange() {
                    WorkspaceHelper.refreshAllCardForPermissionChanged(
                            launcher.getWorkspace(), true, false);
                    Executors.MAIN_EXECUTOR.post(() -> CardManager.getInstance().removeCardListChangeCallback(this));
                }
            });
        } else {
            WorkspaceHelper.refreshAllCardForPermissionChanged(
                    launcher.getWorkspace(), true, false);
        }

        // Binds the drag server only on restore; the cancel flow does not unbind it.
        DragInterfaceManager.getInstance().bindDragSever();
    }

    /**
     * Answers from the in-memory flag only; no provider query happens here.
     */
    public boolean isPermissionAllowed() {
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "isPermissionAllowed:" + mHasCardPermission);
        }
        return mHasCardPermission;
    }

    public void init() {
        // Nothing is registered when cards are unsupported.
        if (FeatureOption.isSupportCard()) {
            registerCardPermissionObserver();
            if (!FeatureOption.isExp) {
                registerBootGuideBroadCast();
            }
        }
    }

    /**
     * 在后台线程读取卡片权限状态，并在主线程同步到本地状态
     */
    public void syncCardPermissionState(Context context, String mark) {
        // The supplier yields true, false or null. Null means no URI, no resolver, no provider
        // client, an empty cursor or a RemoteException; the completion then logs and leaves the
        // state unchanged.
        LogUtils.d("Card", TAG, "syncCardPermissionState");
        ContentResolver resolver = (context != null) ? context.getContentResolver() : null;
        CompletableFuture.supplyAsync(() -> {
            Uri cardGuiderUri = CARD_GUIDER_CHECKED_URI;
            if (cardGuiderUri == null) {
                return null;
            }
            // A null mark throws here inside the supplier; the future then completes with null and
            // the Throwable, which the completion only logs.
            if (mark.equals(BOOTRECEIVER_BOOTGUIDE_OVER)) {
                // Example: setting 1 gives true; 0, or the missing default of -1, gives false.
                int state = AppSettings.System.getInt(resolver, BOOT_GUIDE_SWITCH, SETTING_GUIDER_DEFAULT);
                LogUtils.d("Card", TAG, "AppSettings state:" + state + ",mHasCardPermission:" + mHasCardPermission);
                return state == 1;
            }
            if (resolver != null) {
                // An unstable client means the death of the provider process does not kill this
                // process; the client and cursor are closed by try-with-resources.
                try (ContentProviderClient client = resolver.acquireUnstableContentProviderClient(cardGuiderUri)) {
                    if (client != null) {
                        try (Cursor cursor = client.query(cardGuiderUri, null, null, null)) {
                            if (cursor != null && cursor.moveToFirst()) {
                                // The state is the first column of the first row, and only the
                                // value 1 counts as granted.
                                int state = cursor.getInt(0);
                                LogUtils.d("Card", TAG, "syncCardPermissionState state:" + state + ",mHasCardPermission:" + mHasCardPermission);
                                return state == 1;
                            }
                        }
                    }
                } catch (RemoteException e) {
                    LogUtils.e(TAG, "acquire card guider provider failed e:" + e.getMessage());
                }
            }
            return null;
        }, Executors.THREAD_POOL_EXECUTOR).whenCompleteAsync((available, t) -> {
            // t is non-null only when the supplier threw; a null result with a null t means
            // nothing could be read.
            if (available == null) {
                LogUtils.d("Card", TAG, "syncCardPermissionState Throwable:" + t);
                return;
            }
            // Example: flag true and provider 0 runs the cancel flow; flag false and provider 1
            // runs restore; matching values only store and log the same state again.
            if (mHasCardPermission && !available) {
                cardPermissionCancel(mark);
            } else if (!mHasCardPermission && available) {
                cardPermissionRestore(mark);
            } else {
                setPermissionState(available, mark + " syncCardPermissionState");
            }
        }, Executors.MAIN_EXECUTOR);
    }


    public void initPermissionState(Context context) {
        // A missing setting reads as denied. The provider is not consulted here;
        // syncCardPermissionState reconciles later.
        mHasCardPermission = Settings.Secure.getInt(context.getContentResolver(),
                        SETTINGS_KEY_CARD_PERMISSION_STATE,
                        CARD_PERMISSION_DENIED) == CARD_PERMISSION_GRANTED;
        LogUtils.dForever(TAG, "initPermissionState:" + mHasCardPermission);
    }

    /**
     * The boolean argument becomes the permission flag, and every call also rewrites the secure
     * setting.
     */
    public void setPermissionState(boolean uncertain, String caller) {
        mHasCardPermission = uncertain;
        saveCardPermissionState();
        LogUtils.dForever(TAG, "setPermissionAllowed:" + mHasCardPermission + ", caller:" + caller);
    }

    public boolean isCardPreload(Context context) {
        if (mCardPreLoadEnable == null) {
            // Defaults to true when the pref is missing. Because the result is cached, pref edits
            // made without setCardPreload are not seen afterwards.
            mCardPreLoadEnable = LauncherSharedPrefs.getBoolean(context, PREF_KEY_CARD_PRELOAD, true);
        }
        return mCardPreLoadEnable;
    }

    public void setCardPreload(Context context, boolean enable) {
        mCardPreLoadEnable = enable;
        LauncherSharedPrefs.putBoolean(context, PREF_KEY_CARD_PRELOAD, mCardPreLoadEnable);
        LogUtils.d("Card", TAG, "setCardPreload sCardPreLoadEnable = " + mCardPreLoadEnable);
    }

    public boolean isFirstTimeClickCardEntry() {
        // Returns false without touching the pref when no Launcher exists. Otherwise the first
        // call returns true and commits false synchronously, so every later call returns false.
        Launcher launcher = getLauncher();
        if (launcher == null) {
            return false;
        }
        SharedPreferences launcherPrefs = LauncherSharedPrefs.getLauncherPrefs(LauncherApplication.getAppContext());
        boolean value = launcherPrefs.getBoolean(PREF_KEY_FIRST_TIME_CLICK_CARD_ENTRY, true);
        if (value) {
            SharedPreferences.Editor preferenceEditor = launcherPrefs.edit();
            preferenceEditor.putBoolean(PREF_KEY_FIRST_TIME_CLICK_CARD_ENTRY, false);
            preferenceEditor.commit();
        }
        LogControllerWriter.writeLog("isFirstTimeClickCardEntry:", "Card", TAG, value);
        return value;
    }

    public void registerCardPermissionObserver() {
        final ContentResolver resolver = LauncherApplication.getAppContext().getContentResolver();

        // Any change under the guider URI, including descendants, re-reads the value from the
        // provider and runs the cancel or restore flow that matches it.
        mContentObserver = new ContentObserver(Executors.MAIN_EXECUTOR.getHandler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                syncCardPermissionState(LauncherApplication.getAppContext(), "Receive permissionChanged");
            }
        };
        // The observer object is created even when the URI is null, in which case it is never
        // registered.
        try {
            Uri uri = CARD_GUIDER_CHECKED_URI;

            LogUtils.toFile("Card", TAG + "#registerCardPermissionObserver CARD_GUIDER_CHECKED_URI " + uri);
            if (uri != null) {
                ContentResolverExtKt.asyncRegisterContentObserverPurely(resolver, uri, true, mContentObserver);
            }
        } catch (SecurityException e) {
            LogUtils.e(TAG, "fail to find assistantscreen uri" + e);
        }
    }

    public void unregisterCardPermissionObserver(Context context) {
        // A null context skips observer unregistration, but the boot receiver is still removed.
        // mContentObserver is kept, and the next registration replaces it.
        final ContentResolver resolver = (context != null) ? context.getContentResolver() : null;
        try {
            LogUtils.toFile("Card", TAG + "#unregisterCardPermissionObserver");
            if (mContentObserver != null && resolver != null) {
                ContentResolverExtKt.asyncUnregisterObserverPurely(resolver, mContentObserver);
            }
            if (mBootReceiver != null) {
                Utilities.unregisterReceiverSafely(LauncherApplication.getAppContext(), mBootReceiver);
                mBootReceiver = null;
            }
        } catch (SecurityException e) {
            LogUtils.e(TAG, "fail to find assistantscreen uri" + e);
        }
    }

    public void launchCardPermissionActivity() {
        launchCardPermissionActivity(10005, false);
    }

    public void launchCardPermissionActivityForToggleBarCard() {
        // The denial-fallback flow is only requested when FeatureOption.isExp is set
        mToggleBarCardPermissionRequestPending = FeatureOption.isExp;
        // The pending flag and the fallback extra share one value, so the extra is sent only in
        // FeatureOption.isExp builds.
        launchCardPermissionActivity(10005, mToggleBarCardPermissionRequestPending);
    }

    public void clearToggleBarCardPermissionRequestPending() {
        mToggleBarCardPermissionRequestPending = false;
    }

    public boolean shouldFallbackWidgetOnDenied(int resultCode) {
        // Example: in an isExp build with a pending toggle-bar request, result 1001 gives true;
        // any other code, or a plain launch, gives false. The flag is not cleared here.
        return FeatureOption.isExp && mToggleBarCardPermissionRequestPending
                && resultCode == RESULT_CARD_PERMISSION_EXIT;
    }

    public void launchCardPermissionActivityInBreenoStack() {
        launchCardPermissionActivity(10011);
    }

    private void launchCardPermissionActivity(int requestCode) {
        launchCardPermissionActivity(requestCode, false);
    }

    /**
     * Every path that fails to start the activity clears the pending flag, so a failed launch
     * never leaves a fallback request behind.
     */
    private void launchCardPermissionActivity(int requestCode, boolean allowWidgetFallbackOnDenied) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("Card", TAG, "launchCardPermissionActivity, allowWidgetFallbackOnDenied=" + allowWidgetFallbackOnDenied);
        }
        Launcher launcher = getLauncher();
        if (launcher == null) {
            mToggleBarCardPermissionRequestPending = false;
            return;
        }
        final String packageName = PACKAGE_ASSISTANT_SCREEN;
        if (TextUtils.isEmpty(packageName)) {
            mToggleBarCardPermissionRequestPending = false;
            return;
        }
        Intent intent = new Intent();
        intent.setAction(ACTION_ASSISTANT_SCREEN_STATEMENT);
        intent.putExtra(PERMISSION_SOURCE_TYPE, 1);
        if (allowWidgetFallbackOnDenied) {
            intent.putExtra(EXTRA_ALLOW_WIDGET_FALLBACK_ON_DENIED, true);
        }
        // Resolution is limited to the assistant-screen package; if it has no activity for the
        // action, ActivityNotFoundException is caught below.
        intent.setPackage(packageName);

        try {
            launcher.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            mToggleBarCardPermissionRequestPending = false;
            LogUtils.e(TAG, e.toString());
        }

    }
}
